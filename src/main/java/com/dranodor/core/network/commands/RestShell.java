package com.dranodor.core.network.commands;

import java.io.Serializable;

/** Класс в который помещается любой json и отправлется на сервер в Body POST запроса */
public class RestShell implements Serializable {
    /**
     * Holds an already serialized JSON string, stored as given.
     */
    public String Data;
    public RestShell (String data) { Data = data; }
}
