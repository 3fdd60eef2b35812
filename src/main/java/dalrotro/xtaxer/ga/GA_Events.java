/*
 * Holds the string names of analytics events and the screens they belong to, as compile-time
 * constants for other classes to use. Each ACTION_ value names a screen in upper case, and the
 * lower-case constants after it are events on that screen. A few values are String.format
 * templates with a %s slot that must be filled before use. There is no code here, only spellings
 * kept in one place.
 */
package dalrotro.xtaxer.ga;

/**
 * Being static final String literals, these values are inlined into every class that reads them. A
 * changed value takes effect only in classes compiled again against it.
 */
public class GA_Events
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// REGISTRATION ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Экран авторизации
    public final static String REG_CODE = "reg_code"; //Пользователь нажал "Изменить телефон". On Click
    /**
     * The recorded text is the string value, not the constant name; "reg_code_success" pairs with
     * REG_CODE for the code-entry step.
     */
    public final static String REG_CODE_SUCCESS = "reg_code_success"; //Успешный ввод кода в поле смс кода в экране регистрации. On Text Change
    /**
     * SMS and callback events follow the same pattern: the plain value marks the button press, and
     * the _success value marks the completed request.
     */
    public final static String REG_SMS = "reg_sms"; //Пользователь нажал "Повторно запросить по СМС". On Click
    public final static String REG_SMS_SUCCESS = "reg_sms_success"; //Успешная отправка смс кода в экране авторизации. On Text Change
    public final static String REG_CALL = "reg_call"; //Пользователь нажал "Получить обратный звонок". On Click
    public final static String REG_CALL_SUCCESS = "reg_call_success"; //Успешный запрос обратного звонка в экране авторизации. On Text Change
    public final static String REG_CANCEL = "reg_cancel"; //Пользователь нажал "Отмена". On Click
    //Экран регистрации
    public final static String REG_PASS_CHANGE = "reg_pass_change"; //Пользователь нажал кнопку "Изменить пароль". On Click
    /**
     * Values here also start with "reg_", so they share the ACTION_REGISTRATION screen with the
     * authorisation events above.
     */
    public final static String REG_EMAIL_CHANGE = "reg_email_change"; //Пользователь нажал кнопку "Изменить email". On Click
    public final static String REG_PHONE_CHANGE = "reg_phone_change"; //Пользователь нажал "Изменить номер телефона" в всплывающем окне. On Click
    public final static String REG_NEW_ACCOUNT = "reg_new_account";     //Пользователь нажал "Создать аккаунт". On Click
    //Экран забыли пароль
    public final static String REG_PASS_RECOVERY = "reg_pass_recovery";//Пользователь нажал "Отмена". On Click

    /**
     * Screen identifier for every reg_ event above, written in upper case with underscores, unlike
     * the event values.
     */
    public final static String ACTION_REGISTRATION = "REGISTRATION_SCREEN";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////   MAIN ACTIVITY  ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_MAIN = "MAIN_SCREEN";
    /**
     * Events here carry the "main_" prefix matching ACTION_MAIN. MAIN_APP_START is meant to be
     * sent both at launch and when the main activity resumes.
     */
    public final static String MAIN_MENU_OPEN = "main_menu_open"; //Главное меню. On MenuOpen()
    public final static String MAIN_APP_START = "main_app_start"; //Запуск приложения. On AppStart || Повторный запуск приложения(Главная активити 2е событие) On  onPostResume
    public final static String MAIN_SET_PICKUP = "main_set_pickup";
    public final static String MAIN_ADDRESS_CHANGE = "main_address_change"; //Происходит при смене адреса. On confirmCurrentOrderPickUpAddress
    public final static String MAIN_CANCEL_ORDER = "main_cancel_order";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// ADDRESS AUTOCOMPLETE ACTIVITY  ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_ADDRESS_AUTO  = "ADDRESS_AUTOCOMPLETE_SCREEN";
    /**
     * The only event for ACTION_ADDRESS_AUTO, prefixed "addr_auto_".
     */
    public final static String ADDR_AUTO_CHOOSE  = "addr_auto_choose";          //Выбор адреса. On загрузка предыдущей активити


      ////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////// PROFILE  ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_PROFILE = "PROFILE_SCREEN";
    /**
     * Profile events share the "prof_" prefix under ACTION_PROFILE.
     */
    public final static String PROF_SAVE = "prof_save";                  //Пользователь нажал "Сохранить". On Click
    public final static String PROF_PHOTO_CHANGE = "prof_photo_change"; //Пользователь нажал "Изменить фото". On Click
    public final static String PROF_FACEBOOK = "prof_facebook";          //Пользователь нажал "Авторизация через аккаунт facebook". On Click

      ////////////////////////////////////////////////////////////////////////////////////////////////
     ////////////////////////////////////////   MAIN MENU  ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_MENU = "MENU_SCREEN";
    /**
     * Each menu entry maps to one value prefixed "menu_". MENU_RSO and the order screen's
     * ORD_MAKE_RSO both use "rso".
     */
    public final static String MENU_REGISTRATION = "menu_registration";    //Вход/Регистрация
    public final static String MENU_RSO = "menu_rso";                 //Моментальный заказ (РСО) Кнопка в меню
    public final static String MENU_PROFILE = "menu_profile";         //Профиль
    public final static String MENU_HISTORY = "menu_history";         //История заказов
    public final static String MENU_CARDS = "menu_cards";             //Мои карты
    public final static String MENU_SETTINGS = "menu_settings";       //Настройки
    public final static String MENU_ABOUT = "menu_about";             //О программе

      ////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////// PAYMENT  ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_PAYMENT = "PAYMENT_SCREEN";
    /**
     * The constant PAY_BANK holds "pay_bank_card", so matching recorded events must use the string
     * value rather than the constant name.
     */
    public final static String PAY_CASH = "pay_cash"; //Пользователь нажал "оплата наличными". On Click
    public final static String PAY_BANK = "pay_bank_card"; //Пользователь нажал "оплата банковской картой". On Click
    public final static String PAY_CLIENT_CARD = "pay_client_card";
    /**
     * Unlike the other values, this one contains upper-case letters ("LPB"). String comparison is
     * case-sensitive, so it must be matched exactly.
     */
    public final static String PAY_LPB_SUCCESS = "pay_LPB_success"; //Пользователь нажал "SetResult RESULT_OK (-1)". event with onActivityResult on reqCode

      ////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////// MY CARDS  ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_CARDS = "MY_CARDS_SCREEN";
    /**
     * This event and CARDS_ADD_BANK_SUCCESS bracket adding a card: the first fires on the button
     * press, the second when the result comes back as RESULT_OK (-1).
     */
    public final static String CARDS_ADD_BANK = "cards_add_bank"; //Пользователь нажал кнопку "Добавить карту"
    public final static String CARDS_ADD_BANK_SUCCESS = "cards_add_bank_success"; //Пользователь нажал "SetResult RESULT_OK (-1)". event with onActivityResult on reqCode

      ////////////////////////////////////////////////////////////////////////////////////////////////
     //////////////////////////////////////////   SETTINGS  /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final static String ACTION_SETTINGS = "SETTINGS_SCREEN";
    /**
     * A fixed name, while SET_LANGUAGE below is a template: String.format(SET_LANGUAGE, "en")
     * yields "lang_set_en", which starts with "lang_" rather than "set_".
     */
    public final static String SET_LANG_CHANGE = "set_lang_change";
    public final static String SET_LANGUAGE = "lang_set_%s";

      ////////////////////////////////////////////////////////////////////////////////////////////////
     ///////////////////////////////////////// RECEIPT  ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public  final static String ACTION_RECEIPT = "RECEIPT_SCREEN";
    /**
     * Receipt events share the "receipt_" prefix. RECEIPT_RATE_SET marks choosing a star value,
     * and RECEIPT_RATE_PRESS marks pressing the rate button.
     */
    public  final static String RECEIPT_PAY_PRESS = "receipt_pay_press"; //Пользователь нажал "Оплатить". On Click
    public  final static String RECEIPT_RATE_SET = "receipt_rate_set"; //Обработчик нажатия на ratingBar и выбрана оценка. On onStarClickListener
    public  final static String RECEIPT_RATE_PRESS = "receipt_rate_press"; //Пользователь нажал "Оценить". On Click

      ////////////////////////////////////////////////////////////////////////////////////////////////
     //////////////////////////////////////////// Order  ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public  final static String ACTION_ORDER = "ORDER_CONFIRMATION_SCREEN";
    /**
     * Template with one %s slot: String.format(ORD_MAKE_ORDER, 3) gives "ord_make_order_3". Used
     * unformatted, the name keeps a literal "%s".
     */
    public  final static String ORD_MAKE_ORDER = "ord_make_order_%s"; //Пользователь нажал "Заказать". On Click
    public  final static String ORD_TO_CHANGE_MAP = "ord_to_change_map"; //Пользователь нажал "Изменить адрес назначения" на карте.
    /**
     * Manual-entry values end in "_manual", though the constant names end in MAN.
     */
    public  final static String ORD_TO_CHANGE_MAN = "ord_to_change_manual"; //Пользователь нажал "Изменить адрес назначения" вручную.
    public  final static String ORD_FROM_CHANGE_MAP = "ord_from_change_map"; //Пользователь нажал "Изменить адрес отправления" на карте.
    public  final static String ORD_FROM_CHANGE_MAN = "ord_from_change_manual"; //Пользователь нажал "Изменить адрес отправления" вручную.
    public  final static String ORD_CARD_PRESS = "ord_card_press"; //Пользователь нажал "Список карт". On Click
    public  final static String ORD_SET_CARD = "ord_set_card"; //Пользователь выбрал карту из списка. On Click
    public  final static String ORD_SET_TIME  = "ord_set_time";  //Пользователь выбрал время подачи. On Click
    /**
     * Also a template: String.format(ORD_MAKE_RSO, "x") gives "ord_make_rso_x", so the argument
     * decides how rso orders are split in the data.
     */
    public  final static String ORD_MAKE_RSO = "ord_make_rso_%s"; //Пользователь нажал "Заказать". On Click
    public  final static String ORD_BACK = "ord_back"; //Пользователь нажал "Кнопка Back" в меню слева. On Click

      ////////////////////////////////////////////////////////////////////////////////////////////////
     ////////////////////////////////////////////   DETAILS  /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public  final static String ACTION_REPEAT  = "REPEAT_ORDER_SCREEN";
    /**
     * The DETAILS_ events belong to the screen named by ACTION_REPEAT, "REPEAT_ORDER_SCREEN"; no
     * DETAILS action exists.
     */
    public  final static String DETAILS_OPEN  = "details_open";  //При каждой загрузке активности
    /**
     * The constant names spell RAITING, but the values use "rating", e.g. "details_rating_press".
     */
    public  final static String DETAILS_RAITING_PRESS = "details_rating_press"; //Пользователь нажал "Оценить"
    public  final static String DETAILS_RAITING_SET = "details_rating_set"; //Пользователь выбрал оценку. On onStarClickListener
    /**
     * Template like ORD_MAKE_ORDER: String.format(DETAILS_REPEAT_ORDER, 5) gives
     * "details_repeat_order_5".
     */
    public  final static String DETAILS_REPEAT_ORDER ="details_repeat_order_%s";  //Пользователь нажал "Заказать". On Click
}
