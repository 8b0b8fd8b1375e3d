// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime), which no registry
// reached here serves: only the member that the generated databinding/ classes call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
