/*
 * Binds the row holder's expansion panel for ButterKnife: the constructor finds the view with the
 * expansionLayout id in the row, checks its type and stores it on the holder, throwing when it is
 * missing, and unbind clears that reference.
 */
package musa.company;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.florent37.expansionpanel.ExpansionLayout;

public final class UserProjectsAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private UserProjectsAdapter.MyViewHolder target;

  @UiThread
  public UserProjectsAdapter$MyViewHolder_ViewBinding(UserProjectsAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.expansionLayout = Utils.findRequiredViewAsType(source, R.id.expansionLayout, "field 'expansionLayout'", ExpansionLayout.class);
  }

  @Override
  public void unbind() {
    UserProjectsAdapter.MyViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws here instead of clearing
    // anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expansionLayout = null;
  }
}
