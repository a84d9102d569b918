/*
 * Base list adapter that keeps rows in an ArrayList and leaves building each row's view to
 * subclasses: getView passes createItemView the item at that position along with the recycled
 * view. The constructor fetches a LayoutInflater for subclasses and starts with an empty list, so
 * getCount is 0 until setItems supplies rows.
 */
package app.prefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListAdapter<K> extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<K> items;

    public ListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (getItems() == null) {
            items = createEmptyItems();
        }
    }

    @Override
    public int getCount() {
        // A list set to null through setItems gives zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    abstract public View createItemView(K item, View convertView, int position);

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            view = createItemView(items.get(i), view, i);
        } catch (Exception e) {
            // Returning the recycled view would show another row's content, or null, in its place.
            throw e;
        }
        return view;
    }

    public void setItems(ArrayList<K> items) {
        this.items = items;
    }

    public ArrayList<K> getItems() {
        return items;
    }

    public ArrayList<K> createEmptyItems() {
        return new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

}
