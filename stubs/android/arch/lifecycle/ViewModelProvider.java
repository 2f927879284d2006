// Stand-in for android.arch.lifecycle.ViewModelProvider (lifecycle viewmodel 1.x, not served): gets a view model
// from the store, creating it with the factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // A class without a canonical name gets a key ending in null here; the library throws.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        ViewModel vm = store.get(key);
        if (modelClass.isInstance(vm)) {
            return modelClass.cast(vm);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
