package com.zalvavik.whitelabel.component.callback;

import java.lang.ref.WeakReference;

/**
 * Holds a single weak reference so that it can be passed around where a
 * WeakReference object cannot be passed directly.
 */
public class GeneralWeakReferenceContainer<E> {
    private WeakReference<E> wr;

    public GeneralWeakReferenceContainer(E src) {
        wr = new WeakReference<>(src);
    }

    public E getReference() {
        return wr == null? null : wr.get();
    }
}
