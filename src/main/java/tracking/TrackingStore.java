/*
 * Persists a Bundle in the private "tracking" SharedPreferences file and reads it back as a map
 * from source ids to timestamps. BundlePref turns a Bundle into a Parcel and then into Base64 text
 * under one preference key, and get reverses those steps. getUriSources builds on get and unpacks
 * two parallel arrays from the Bundle. Every read goes back to SharedPreferences, so a new
 * TrackingStore sees what another instance wrote.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.SparseArray;

/**
 * The tracking state kept in the app's SharedPreferences.
 */
public class TrackingStore {
    public final BundlePref uriSourcesPref;

    public TrackingStore(Context context) {
        uriSourcesPref = new BundlePref(context.getSharedPreferences("tracking", Context.MODE_PRIVATE), "uriSources");
    }

    /**
     * Source -> Long timestamp, from the parallel arrays "uriSources" and "uriTimestamps".
     */
    public SparseArray getUriSources() {
        SparseArray<Long> sources = new SparseArray<>();
        Bundle bundle = uriSourcesPref.get();
        // Nothing saved yet gives an empty map, not null.
        if (bundle == null) {
            return sources;
        }
        int[] ids = bundle.getIntArray("uriSources");
        long[] timestamps = bundle.getLongArray("uriTimestamps");
        // Pairs ids[i] with timestamps[i]: ids {1, 2} and timestamps {300, 200} give 1->300 and
        // 2->200, and a repeated id keeps its last timestamp because put replaces.
        for (int i = 0; i < ids.length; i++) {
            sources.put(ids[i], timestamps[i]);
        }
        return sources;
    }

    /**
     * A Bundle stored under one key, as its parcelled bytes in Base64.
     */
    public static final class BundlePref {
        private final SharedPreferences prefs;
        private final String key;

        BundlePref(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public Bundle get() {
            String stored = prefs.getString(key, null);
            if (stored == null) {
                return null;
            }
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end of the data; without rewinding,
                // readBundle would start past the bundle.
                parcel.setDataPosition(0);
                return parcel.readBundle(getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }
        }

        public void set(Bundle bundle) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(bundle);
                prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
            } finally {
                parcel.recycle();
            }
        }
    }
}
