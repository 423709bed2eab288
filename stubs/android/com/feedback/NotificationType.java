// Stand-in for the Umeng feedback SDK: how a new reply is announced.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
