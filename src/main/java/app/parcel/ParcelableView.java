/*
 * Adds nothing to BaseParcelableView; it only gives it this name.
 */
package app.parcel;

import app.view.BaseParcelableView;

public class ParcelableView extends BaseParcelableView {
}
