package dalrotro.xtaxer.tp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

public class RatingArrayAdapter extends ArrayAdapter<Integer> {

    private final String TAG = RatingArrayAdapter.class.getSimpleName();

    static class ViewHolder {
        protected RelativeLayout layoutRating;
        protected ImageView icRating;
        protected TextView txtRatingDesc;
    }
    private final Activity context;
    private List<Integer> list;

    public RatingArrayAdapter(Activity context, List<Integer> list) {
        super(context, R.layout.rating_list_item, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Adds the entries in reverse order, so [1, 2, 3] is shown as 3, 2, 1.
     */
    public void refreshList(List<Integer> list) {
        // clear() empties the list given to the constructor, which may be this same list
        list = new ArrayList<Integer>(list);
        clear();
        for(int i=list.size()-1;i >= 0;i--)
            add(list.get(i));
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        if(rowView== null){
            // Get a new instance of the row layout view
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rating_list_item, null);
            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            ViewHolder vHolder = new ViewHolder();
            vHolder.layoutRating = (RelativeLayout)rowView.findViewById(R.id.layout_rating);
            vHolder.txtRatingDesc = (TextView)rowView.findViewById(R.id.txt_rating);
            vHolder.icRating = (ImageView)rowView.findViewById(R.id.img_rating);
            // Cache the view objects in the tag,
            // so they can be re-accessed later
            rowView.setTag(vHolder);
        }
        // Transfer the rating data from the data object
        // to the view objects
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        // getView reads the list given to the constructor, not getItem, so rows follow whatever
        // that list holds.
        viewHolder.txtRatingDesc.setText(RatingManager.getRatingDescriptionId(list.get(position)));
        // A drawable from RatingManager takes precedence. The icon resource id is the fallback
        // when it returns null.
        Drawable img = RatingManager.getRatingDrawable(list.get(position));
        if (img != null)
            viewHolder.icRating.setImageDrawable(img);
        else
            viewHolder.icRating.setImageResource(RatingManager.getRatingIconId(list.get(position)));

        // A null accent color keeps the text color from the row layout.
        String ca = ResourceManager.getColor("color_accent");
        if (ca != null)
            viewHolder.txtRatingDesc.setTextColor(Color.parseColor(ca));
        return rowView;
    }
}
