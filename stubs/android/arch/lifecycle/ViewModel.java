// Stand-in for android.arch.lifecycle.ViewModel (lifecycle viewmodel 1.x, not served): what support 28 calls.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
