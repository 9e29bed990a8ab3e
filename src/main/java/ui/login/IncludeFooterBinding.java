/*
 * Binds the footer layout. bind looks up the txt_create_account child under the given view and
 * wraps it, with that view cast to LinearLayout as the root. ActivityLoginBinding.bind calls it
 * for the view with id include_footer.
 */
package ui.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.selvilor.specialtyrx.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the footer holding the create-account text.
 */
public final class IncludeFooterBinding implements ViewBinding {
   public final LinearLayout rootView;
   public final TextView txtCreateAccount;

   public IncludeFooterBinding(LinearLayout rootView, TextView txtCreateAccount) {
      this.rootView = rootView;
      this.txtCreateAccount = txtCreateAccount;
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static IncludeFooterBinding bind(View rootView) {
      int id = R.id.txt_create_account;
      TextView txtCreateAccount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCreateAccount != null) {
         return new IncludeFooterBinding((LinearLayout) rootView, txtCreateAccount);
      } else {
         // A missing child raises NullPointerException naming the full resource name of the id, in
         // the same form ActivityLoginBinding uses.
         String resourceName = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
   }
}
