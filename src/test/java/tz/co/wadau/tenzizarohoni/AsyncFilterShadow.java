package tz.co.wadau.tenzizarohoni;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own Filter shadow filters and publishes inside filter(), while Android filters on a
 * worker thread and publishes later on the caller's looper. The song search relies on that order (the
 * search bar clears its focus, and so restores the list, before the results come), so this shadow,
 * registered in robolectric.properties, hands filter() back to Android's own code.
 */
@Implements(Filter.class)
public class AsyncFilterShadow {

    /**
     * The real Filter whose filter() call this shadow receives.
     */
    @RealObject
    private Filter realFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        // @Direct reaches Android's own filter(), past this shadow, so filtering runs on a worker
        // thread and results come back through the looper.
        reflector(FilterReflector.class, realFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
