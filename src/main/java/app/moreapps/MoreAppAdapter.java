/*
 * Builds one row per listed app, showing an icon that Picasso loads, a title, a description and a
 * button. The button label shows whether the app's package is installed on the device. A tap
 * launches the installed app or opens its store page. The view fields hold only the row bound
 * last, because each call overwrites them.
 */
package app.moreapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.p.MoreAppEntity;

import app.prefs.AppUtils;
import app.prefs.ListAdapter;

import com.squareup.picasso.Picasso;

public class MoreAppAdapter extends ListAdapter {
  public Context context;
  public ImageView iconView;
  public TextView titleView;
  public TextView descriptionView;
  public Button actionButton;
  public MoreAppAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public View createItemView(Object item, View convertView,
                       int position) {
    // The row's data comes from its position and is cast, so any item that is not a MoreAppEntity
    // throws here.
    MoreAppEntity moreAppEntity = (MoreAppEntity) getItem(position);
    if (convertView == null) {
      // A recycled row is reused as it is and only its contents are replaced.
      convertView = inflater.inflate(R.layout.itemlistappenglish, null);
    }
    iconView = convertView.findViewById(R.id.imageApp);
    titleView = convertView.findViewById(R.id.txtTitleApp);
    descriptionView = convertView.findViewById(R.id.txtCommendApp);
    actionButton = convertView.findViewById(R.id.btnShowApp);

    Picasso.get().load(moreAppEntity.getIcon()).into(iconView);
    titleView.setText(moreAppEntity.getTitle());
    descriptionView.setText(moreAppEntity.getDes());
    // The label reflects the install state at bind time and does not change until the row is bound
    // again.
    if(AppUtils.isAppInstalled(moreAppEntity.getPkage(), context)){
      actionButton.setText(context.getString(R.string.uninstalled));
    } else {
      actionButton.setText(context.getString(R.string.installed));
    }
    actionButton.setOnClickListener(v -> openApp(moreAppEntity, v));
    return convertView;
  }
  /**
   * The install check is repeated when tapped, since the app may have been installed or removed
   * after the row was bound.
   */
  private void openApp(MoreAppEntity item, View v){
    if(AppUtils.isAppInstalled(item.getPkage(), context)) {
      Intent intent = context.getPackageManager()
          .getLaunchIntentForPackage(item.getPkage());
      context.startActivity(intent);
    } else {
      // This branch casts the context, so the adapter must be built with an Activity.
      AppUtils.openInStore((Activity) context, item.getPkage());
    }
  }
}
