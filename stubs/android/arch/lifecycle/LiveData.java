// Stand-in for android.arch.lifecycle.LiveData (lifecycle livedata 1.x, not served): a value whose observers are
// told of changes while their owner is at least started; support 28's LoaderManager runs on it.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private final LinkedHashMap<Observer<? super T>, Binding> observers = new LinkedHashMap<>();
    private T value;
    private int version = -1;
    private int activeCount;

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) {
                onActive();
            } else if (!active && activeCount == 0) {
                onInactive();
            }
            if (active) {
                dispatch(this);
            }
        }
    }

    private void dispatch(Binding binding) {
        if (binding.active && binding.lastVersion < version) {
            binding.lastVersion = version;
            binding.observer.onChanged(value);
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // An observer that is already registered is ignored here even under another owner, whereas
        // the library throws IllegalArgumentException.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        observers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = observers.remove(observer);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
            binding.setActive(false);
        }
    }

    /**
     * Each posted value is set in turn, whereas the library delivers only the latest value posted
     * before the main thread runs.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    /**
     * This stub has no main-thread check, while the library throws IllegalStateException off the
     * main thread.
     */
    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Binding binding : new ArrayList<>(observers.values())) {
            dispatch(binding);
        }
    }

    public T getValue() {
        return value;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }
}
