/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;

/** Models saved or deleted together, in one transaction. */
public class ModelList<T extends Model> extends ArrayList<T> {

    public interface OnAllSavedCallback {
        void onAllSaved();
    }

    public ModelList() {
    }

    public ModelList(Collection<? extends T> models) {
        super(models);
    }

    public boolean saveAll() {
        Transaction t = new Transaction();
        try {
            boolean ok = true;
            for (T model : this) {
                ok &= model.save(t);
            }
            t.setSuccessful(ok);
            return ok;
        } finally {
            t.finish();
        }
    }

    /** Saves on a background thread; the callback runs on the main thread once all are saved. */
    public void saveAllAsync(final OnAllSavedCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (saveAll() && callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAllSaved();
                        }
                    });
                }
            }
        }).start();
    }

    public void deleteAll() {
        Transaction t = new Transaction();
        try {
            for (T model : this) {
                model.delete();
            }
            t.setSuccessful(true);
        } finally {
            t.finish();
        }
    }
}
