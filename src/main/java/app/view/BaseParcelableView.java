package app.view;

/**
 * Base type of app.parcel.ParcelableView; it has no members.
 */
public class BaseParcelableView {
}
