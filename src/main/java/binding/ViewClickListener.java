package binding;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife's debounced click listener under the name that the hand-written bindings use.
 */
public abstract class ViewClickListener extends DebouncingOnClickListener {
}
