package app.ui;

import android.location.Location;
import android.os.AsyncTask;

import cmb.pb.util.CrashApplication;

/** Finds where the device is, then sends the verification request with the latitude and longitude. */
final class LocationFetchTask extends AsyncTask<Void, Void, Location> {

    private final PhoneVerifyActivity activity;

    LocationFetchTask(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Location doInBackground(Void... params) {
        return CrashApplication.getInstance().requestLocation(activity);
    }

    @Override
    protected void onPostExecute(Location location) {
        PhoneVerifyActivity.showWaitingStatus(activity);
        String latitude = location == null ? "" : String.valueOf(location.getLatitude());
        String longitude = location == null ? "" : String.valueOf(location.getLongitude());
        PhoneVerifyActivity.sendVerifyRequest(activity, latitude, longitude);
    }
}
