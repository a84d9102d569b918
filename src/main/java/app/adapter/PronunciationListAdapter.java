/*
 * Binds a list of strings into RecyclerView rows. The row at selectedPosition gets the selector
 * background and app text color, and every other row gets the blue shape and black text. The
 * selection is held only as an index, which rows pick up when they are next bound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.study.english.pronunciation.R;

import java.util.ArrayList;
import java.util.List;

public class PronunciationListAdapter extends RecyclerView.Adapter<PronunciationListAdapter.ViewHolder>
{

    /**
     * -1 matches no position, so no row is highlighted until a caller sets one.
     */
    public int selectedPosition = -1;
    public List<String> items = new ArrayList<>();

    public PronunciationListAdapter(List<String> items) {
        this.items = items;
    }

    /**
     * Only stores the index; rows already on screen keep their look until the adapter is told to
     * rebind them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TextView textView = (TextView) holder.itemView.findViewById(R.id.txtPronunciation);
        // Both branches set the background and the color, so a recycled row never keeps the
        // highlight of the position it showed before.
        if(position == selectedPosition) {
            textView.setBackgroundResource(R.drawable.recyclerview_selector);
            textView.setTextColor(textView.getResources().getColor(R.color.app));
        } else {
            textView.setBackgroundResource(R.drawable.shap_blue);
            textView.setTextColor(textView.getResources().getColor(R.color.black));
        }

        holder.textView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txtPronunciation);
        }
    }
}
