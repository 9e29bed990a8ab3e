/*
 * Connects the activity_login layout to typed references. inflate builds the layout from its
 * resource, optionally adds it to a parent, and hands it to bind. bind looks up seventeen children
 * by id in a fixed order and builds the nested IncludeFooterBinding for the footer. It returns an
 * instance only if every lookup succeeds; otherwise it throws NullPointerException naming the
 * first missing id. The constructor checks nothing itself, so bind is what ensures every field is
 * non-null.
 */
package ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.selvilor.specialtyrx.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the activity_login layout.
 */
public final class ActivityLoginBinding implements ViewBinding {
   /**
    * The view passed to bind, cast to LinearLayout; getRoot returns it.
    */
   public final LinearLayout rootView;
   /**
    * Looked up under email_sign_in_button, the first id bind tries.
    */
   public final Button emailSignInButton;
   public final RelativeLayout fingerprintLayout;
   /**
    * Looked up under the id fingerprintRememberMe, without the Layout suffix that the field name
    * carries.
    */
   public final RelativeLayout fingerprintRememberMeLayout;
   public final TextView fingerprintText;
   public final ToggleButton fingerprintToggle;
   /**
    * Not a view but the binding that IncludeFooterBinding.bind builds from the view with id
    * include_footer.
    */
   public final IncludeFooterBinding includeFooter;
   public final ScrollView loginContentWrapper;
   public final EditText loginEmail;
   public final TextView loginForgotPassword;
   public final LinearLayout loginForm;
   public final TextView loginFormHeader;
   public final EditText loginPassword;
   public final Button loginPasswordVisibilityButton;
   public final RelativeLayout loginRegistrationWrapper;
   public final ToggleButton loginRememberMe;
   public final TextView rememberMeText;
   /**
    * Looked up last, under toolbar; its type is the androidx Toolbar, not the platform widget.
    */
   public final Toolbar toolbar;

   /**
    * Stores the views as given, with no null or type checks; bind is the path that ensures each
    * one is present.
    */
   public ActivityLoginBinding(LinearLayout rootView, Button emailSignInButton,
                                RelativeLayout fingerprintLayout, RelativeLayout fingerprintRememberMeLayout,
                                TextView fingerprintText, ToggleButton fingerprintToggle,
                                IncludeFooterBinding includeFooter, ScrollView loginContentWrapper,
                                EditText loginEmail, TextView loginForgotPassword,
                                LinearLayout loginForm, TextView loginFormHeader,
                                EditText loginPassword, Button loginPasswordVisibilityButton,
                                RelativeLayout loginRegistrationWrapper, ToggleButton loginRememberMe,
                                TextView rememberMeText, Toolbar toolbar) {
      this.rootView = rootView;
      this.emailSignInButton = emailSignInButton;
      this.fingerprintLayout = fingerprintLayout;
      this.fingerprintRememberMeLayout = fingerprintRememberMeLayout;
      this.fingerprintText = fingerprintText;
      this.fingerprintToggle = fingerprintToggle;
      this.includeFooter = includeFooter;
      this.loginContentWrapper = loginContentWrapper;
      this.loginEmail = loginEmail;
      this.loginForgotPassword = loginForgotPassword;
      this.loginForm = loginForm;
      this.loginFormHeader = loginFormHeader;
      this.loginPassword = loginPassword;
      this.loginPasswordVisibilityButton = loginPasswordVisibilityButton;
      this.loginRegistrationWrapper = loginRegistrationWrapper;
      this.loginRememberMe = loginRememberMe;
      this.rememberMeText = rememberMeText;
      this.toolbar = toolbar;
   }

   /**
    * Returns the same LinearLayout that bind received.
    */
   public LinearLayout getRoot() {
      return this.rootView;
   }

   /**
    * Inflates with no parent and does not attach, so the layout parameters declared on the root in
    * XML are not applied.
    */
   public static ActivityLoginBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Passing false stops the inflater from attaching the view itself. The parent is still used
      // to build the root's layout parameters, and the view is attached below only when asked.
      View root = inflater.inflate(R.layout.activity_login, parent, false);
      // attachToParent set to true with a null parent fails at addView, so a parent is required in
      // that case.
      if (attachToParent) {
         parent.addView(root);
      }

      // The same bind path runs whether or not the view was attached.
      return bind(root);
   }

   /**
    * Resolves the required children of rootView in the order of the fields. rootView must be a
    * LinearLayout holding the activity_login children, or the final cast throws
    * ClassCastException.
    */
   public static ActivityLoginBinding bind(View rootView) {
      // Set before each lookup so that, after a break out of missingId, it still holds the id that
      // was not found.
      int id;
      // Leaving this block by any break means a lookup failed; a complete set of views returns
      // from inside it instead.
      missingId:
      {
         id = R.id.email_sign_in_button;
         // Each cast assumes the layout declares that id on a view of the matching class. A view
         // of another class throws ClassCastException rather than the missing-view error.
         Button emailSignInButton = (Button) ViewBindings.findChildViewById(rootView, id);
         if (emailSignInButton != null) {
            id = R.id.fingerprintLayout;
            RelativeLayout fingerprintLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (fingerprintLayout != null) {
               id = R.id.fingerprintRememberMe;
               RelativeLayout fingerprintRememberMe = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
               if (fingerprintRememberMe != null) {
                  id = R.id.fingerprintText;
                  TextView fingerprintText = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (fingerprintText != null) {
                     id = R.id.fingerprintToggle;
                     ToggleButton fingerprintToggle = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
                     if (fingerprintToggle != null) {
                        id = R.id.include_footer;
                        // Looked up as a plain View, because only its own children are bound,
                        // through IncludeFooterBinding.
                        View includeFooterView = ViewBindings.findChildViewById(rootView, id);
                        if (includeFooterView != null) {
                           // A footer missing its txt_create_account child throws from
                           // IncludeFooterBinding.bind, and the message names that id rather than
                           // include_footer.
                           IncludeFooterBinding includeFooter = IncludeFooterBinding.bind(includeFooterView);
                           id = R.id.login_content_wrapper;
                           ScrollView loginContentWrapper = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                           if (loginContentWrapper != null) {
                              id = R.id.login_email;
                              EditText loginEmail = (EditText) ViewBindings.findChildViewById(rootView, id);
                              if (loginEmail != null) {
                                 id = R.id.login_forgot_password;
                                 TextView loginForgotPassword = (TextView) ViewBindings.findChildViewById(rootView, id);
                                 if (loginForgotPassword != null) {
                                    id = R.id.login_form;
                                    LinearLayout loginForm = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (loginForm != null) {
                                       id = R.id.login_form_header;
                                       TextView loginFormHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
                                       if (loginFormHeader != null) {
                                          id = R.id.login_password;
                                          EditText loginPassword = (EditText) ViewBindings.findChildViewById(rootView, id);
                                          if (loginPassword != null) {
                                             id = R.id.login_password_visibility_button;
                                             Button loginPasswordVisibilityButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                             if (loginPasswordVisibilityButton != null) {
                                                id = R.id.login_registration_wrapper;
                                                RelativeLayout loginRegistrationWrapper = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (loginRegistrationWrapper != null) {
                                                   id = R.id.login_remember_me;
                                                   ToggleButton loginRememberMe = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
                                                   if (loginRememberMe != null) {
                                                      id = R.id.rememberMeText;
                                                      TextView rememberMeText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                      if (rememberMeText != null) {
                                                         id = R.id.toolbar;
                                                         Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                                                         if (toolbar != null) {
                                                            // Reached only when all seventeen lookups returned
                                                            // non-null views.
                                                            return new ActivityLoginBinding((LinearLayout) rootView,
                                                               emailSignInButton, fingerprintLayout, fingerprintRememberMe, fingerprintText,
                                                               fingerprintToggle, includeFooter, loginContentWrapper,
                                                               loginEmail, loginForgotPassword, loginForm,
                                                               loginFormHeader, loginPassword, loginPasswordVisibilityButton,
                                                               loginRegistrationWrapper, loginRememberMe, rememberMeText,
                                                               toolbar);
                                                         }
                                                         // Each break exits with id still set to the lookup
                                                         // that returned null, so only the first missing view
                                                         // in lookup order is reported even if several are
                                                         // absent.
                                                         break missingId;
                                                      }
                                                      break missingId;
                                                   }
                                                   break missingId;
                                                }
                                                break missingId;
                                             }
                                             break missingId;
                                          }
                                          break missingId;
                                       }
                                       break missingId;
                                    }
                                    break missingId;
                                 }
                                 break missingId;
                              }
                              break missingId;
                           }
                           break missingId;
                        }
                        break missingId;
                     }
                     break missingId;
                  }
                  break missingId;
               }
               break missingId;
            }
            break missingId;
         }
         break missingId;
      }

      // getResourceName gives the full package:type/entry name for the id.
      String resourceName = rootView.getResources().getResourceName(id);
      // For example, a layout without login_email stops at that lookup, and the message ends with
      // the full resource name of login_email.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }
}
