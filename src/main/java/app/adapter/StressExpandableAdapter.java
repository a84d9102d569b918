/*
 * Feeds an expandable list whose groups are header strings and whose children are TextAnalysis
 * examples, looked up in the map by their group's header. Each child row shows the colored text,
 * its pronunciation and its meaning, and stores its id, sentence flag, group and child position as
 * view tags. It also starts an audio download when the clip is not yet on disk. A tap reads those
 * tags back and either reports the selection to the ScrollListener or opens a purchase dialog for
 * later children when ads are not removed. The dialog's two buttons share the dialog field with
 * showPurchaseDialog.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.lib_textDotColor.TextDot;
import download.FileDownloader;
import model.TextAnalysis;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import ui.pager.ScrollListener;
import android.util.Base64;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class StressExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;

    public List<String> groups;
    /**
     * Keyed by the strings in groups; a header with no entry makes getChild and getChildrenCount
     * throw a NullPointerException.
     */
    public HashMap<String, List<TextAnalysis>> children;
    public ScrollListener listener;
    public FileDownloader downloader;

    public StressExpandableAdapter(Context context, List<String> groups, HashMap<String, List<TextAnalysis>> children, ScrollListener listener) {
        super();
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.listener = listener;
        downloader = new FileDownloader(context);
        String testStr = "a;b";
        String[] resutl = testStr.split(";");
        Log.w("Test String=====", resutl[0] + ", " + resutl[1]);
    }

    // Audio file name key: reversed Base64 of the input, cut to 9 chars when longer than 10
    public static String toFileKey(String in){
        // NO_WRAP keeps the Base64 on one line; e.g. a 7-byte input gives 12 Base64 characters (4
        // per 3 bytes, rounded up), which are reversed and then cut to the first 9.
        String encodeValue = Base64.encodeToString(in.getBytes(), Base64.NO_WRAP);
        encodeValue = new StringBuilder(encodeValue).reverse().toString();
        int outLen = 10;
        if (encodeValue.length() > outLen)
            encodeValue = encodeValue.substring(0, outLen-1);
        // The swaps run after the cut, so the key length stays at most 9 characters.
        encodeValue = encodeValue.replace('+','a');
        encodeValue = encodeValue.replace('-','b');
        return encodeValue;
    }

    @Override
    public TextAnalysis getChild(int groupPosition, int childPosition) {
        return this.children.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final TextAnalysis childText;
        try {
            // Any failure while building the row is caught below, and the method then returns null
            // instead of a view.
            childText = getChild(groupPosition, childPosition);
            // Rows are recycled: a non-null convertView already holds the inflated layout, so only
            // its contents are rebound below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_example_stress_layout, null);
            }

            TextDot txtExample = (TextDot) convertView.findViewById(R.id.lnNameEx);
            txtExample.setTextSize(20);
            txtExample.setSizeDot(16);
            TextView txtMeanEx = (TextView) convertView.findViewById(R.id.txtMeanEx);
            ImageView imgPlay = (ImageView) convertView.findViewById(R.id.imgPlayAudio);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            // The spinner follows isPlaying on the model, so it changes only when the list rebinds
            // after that flag changes.
            if (childText.isPlaying()) {
                progressBar.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
            }

            //Identifiers
            //1. Key
            convertView.setTag(R.string.firstkey, childText.getId());
            //2. Sentence
            if (childText.isSentence())
                convertView.setTag(R.string.secondkey, true);
            else
                convertView.setTag(R.string.secondkey, false);
            //3. GroupPosition
            convertView.setTag(R.string.thirdkey, groupPosition);
            //4. ChildPosition
            convertView.setTag(R.string.fourthkey, childPosition);

            // itemClickListener reads back the four tags set above, so their keys and value types
            // must stay in step with that listener.
            convertView.setOnClickListener(itemClickListener);

            // The text and the pronunciation each carry their own three index lists, passed in the
            // same order to both calls.
            txtExample.applyDotColors(childText.getText(), childText.getIndicesTAA(), childText.getIndicesTAP(), childText.getIndicesKTA());
            txtExample.showText(childText.getPronunciation(), childText.getPronunciationIndicesTAA(), childText.getPronunciationIndicesTAP(), childText.getPronunciationIndicesKTA());
            txtMeanEx.setText(childText.getMeaning());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A separate try means a failed download step still returns the built row.
        try {
            String fileKey;
            // A sentence with id 12 gets toFileKey("sen12") + "12.mp3", while a word uses its own
            // text; the id suffix keeps two items apart when their keys match.
            if (childText.isSentence())
                fileKey = toFileKey("sen" + childText.getId()) + childText.getId() + ".mp3";
            else
                fileKey = toFileKey(childText.getText()) + childText.getId() + ".mp3";

            // Runs on every bind until the file exists; nothing happens without a
            // network. The server URL is concatenated directly, so it must end with a separator.
            if (!AppUtils.fileExists(fileKey) && AppUtils.isNetworkAvailable()) {
                String fullPath = AppUtils.getServerUrl();
                // Words are fetched from the wstress folder and sentences from senstress, each
                // followed by the file name.
                if (!childText.isSentence())
                    fullPath = fullPath.concat("wstress").concat(File.separator).concat(fileKey);
                else
                    fullPath = fullPath.concat("senstress").concat(File.separator).concat(fileKey);

                downloader.download(fullPath, fileKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Each tag goes through toString and then Integer.valueOf or Boolean.valueOf, so getChildView
     * must store plain numbers and true/false values.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String param = v.getTag(R.string.firstkey).toString();
            int currKey = Integer.valueOf(param);

            param = v.getTag(R.string.secondkey).toString();
            boolean isSen = Boolean.valueOf(param);

            param = v.getTag(R.string.thirdkey).toString();
            int groupPosition = Integer.valueOf(param);

            param = v.getTag(R.string.fourthkey).toString();
            int childPosition = Integer.valueOf(param);

            // childPosition is zero-based, so children 0 to 4 of every group are free and the
            // sixth onward needs isRemoveAds; e.g. childPosition 5 with the flag unset opens the
            // dialog and the listener is not called.
            if (childPosition > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                showPurchaseDialog();
            }
            else {
                listener.onSelectionChanged(currKey, isSen, groupPosition, childPosition);
            }
        }
    };

    /**
     * Assigned by showPurchaseDialog and used by both button handlers; each new dialog replaces
     * the previous reference.
     */
    public AlertDialog dialog;
    public final void showPurchaseDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            // Not cancelable, so back presses and outside taps do not close it; only the two
            // buttons dismiss it.
            b.setCancelable(false);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.dialog_download_layout, null);
            TextView message = (TextView) dialogLayout.findViewById(R.id.message);
            message.setText(context.getString(R.string.isUseProVersion));

            TextView btnOK = (TextView) dialogLayout.findViewById(R.id.txtOK);
            btnOK.setText(context.getString(R.string.continued));

            TextView btnCancel = (TextView) dialogLayout.findViewById(R.id.cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(context.getString(R.string.cancelbuy));

            b.setView(dialogLayout);

            // Now create the AlertDialog
            btnOK.setOnClickListener(v -> onBuyClick(v));
            btnCancel.setOnClickListener(v -> onCancelClick(v));
            // The button handlers use this field rather than a captured local, and it is assigned
            // here before show(), so any tap on a button dismisses this dialog.
            dialog =  b.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    private void onBuyClick(View v) {
        try {
            // The purchase screen is started before dismiss; if starting it throws, dismiss is
            // skipped and the dialog stays open.
            openPurchaseScreen();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openPurchaseScreen() {
        Intent intent = new Intent(context, BuyInAppPurchaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same map lookup as getChild, so the same missing-key rule applies.
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stress_group_layout, null);
        }

        TextView tvRule = (TextView) convertView.findViewById(R.id.txtRules);
        tvRule.setText(headerTitle);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icGroupIndicator);
        // The selected state lets the indicator image switch its drawable between the expanded and
        // collapsed looks.
        if (isExpanded)
            imageView.setSelected(true);
        else
            imageView.setSelected(false);

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows report themselves as not selectable; taps reach them through the itemClickListener
        // set on each row in getChildView.
        return false;
    }

}
