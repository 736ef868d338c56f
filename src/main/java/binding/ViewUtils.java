package binding;

import android.view.View;

import butterknife.internal.Utils;

/**
 * ButterKnife's view lookups under the names that the hand-written bindings use.
 */
public final class ViewUtils {

  private ViewUtils() {
  }

  public static View findView(View source, int id, String who) {
    return Utils.findRequiredView(source, id, who);
  }

  public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  public static <T> T castView(View view, int id, String who, Class<T> cls) {
    return Utils.castView(view, id, who, cls);
  }
}
