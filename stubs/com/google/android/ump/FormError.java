// Stand-in for the User Messaging Platform's FormError (see UserMessagingPlatform).
package com.google.android.ump;

public class FormError {
}
