/*
 * Shows a popup dialog that lists the comments for either a news entry or an item named by a
 * string identifier, and lets the user post a new comment. The private show builds the dialog and
 * prefills name and email from AppSettings. Each public overload then installs the Send handler
 * and asks its manager for the comments. Sending first validates the form, then swaps the form for
 * a progress indicator while the manager posts. On success the form returns and insertMessage puts
 * the new comment at the top; on failure an error popup appears. Loading either fills the list and
 * hides the loading indicator, or shows an error popup whose Ok closes the comments dialog.
 */
package com.fenvovo.nightsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentsView {

	/* Use this method to display the comments popup */
	private static AlertDialog show(Context context, int commentsNumber) {
		AlertDialog.Builder popup = new AlertDialog.Builder(context);
		popup.setTitle(String.format(context.getString(R.string.comments_title), commentsNumber));
		// The context must be an Activity, or this cast throws ClassCastException.
		popup.setView(((Activity) context).getLayoutInflater().inflate(R.layout.comments_view, null));
		popup.setNegativeButton(R.string.comments_close_button, null);
		popup.setPositiveButton(R.string.comments_send_button, null);
		final AlertDialog alertDialog = popup.create();
		// The dialog must be shown first, because getButton returns null until the buttons exist.
		alertDialog.show();
		// Overriding the button's click listener stops Send from dismissing the dialog on its own;
		// the public overloads replace this empty handler.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		((EditText) alertDialog.findViewById(R.id.comments_user_name)).setText(AppSettings.getInstance().getUserName());
		((EditText) alertDialog.findViewById(R.id.comments_user_email)).setText(AppSettings.getInstance().getUserEmail());
		return alertDialog;
	}

	/**
	 * Checks run in order and stop at the first failure, so only one error popup appears at a
	 * time. The name needs at least 2 characters ("Al" passes, "A" fails), the email must match
	 * Patterns.EMAIL_ADDRESS, and the comment needs at least 10 characters.
	 */
	private static boolean validateForm(AlertDialog alertDialog) {
		String userName = ((EditText) alertDialog.findViewById(R.id.comments_user_name)).getText().toString();
		if (userName.length() < 2) {
			showPostingError(alertDialog, R.string.comments_missing_name);
			return false;
		}
		String eMail = ((EditText) alertDialog.findViewById(R.id.comments_user_email)).getText().toString();
		if (eMail.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
			showPostingError(alertDialog, R.string.comments_missing_email);
			return false;
		}
		String commentText = ((EditText) alertDialog.findViewById(R.id.comments_comment_text)).getText().toString();
		if (commentText.length() < 10) {
			showPostingError(alertDialog, R.string.comments_missing_text);
			return false;
		}
		return true;
	}

	/**
	 * Comments are appended in list order. An empty list still hides the loading indicator and
	 * shows an empty scroll area.
	 */
	private static void buildCommentsList(AlertDialog alertDialog, ArrayList<CommentEntry> commentsList) {
		for (CommentEntry comment : commentsList) {
			LinearLayout listHolder = (LinearLayout) alertDialog.findViewById(R.id.comments_view_list_holder);
			listHolder.addView(new CommentsEntryView(alertDialog.getContext(), comment), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		alertDialog.findViewById(R.id.comments_loading_indicator).setVisibility(View.GONE);
		alertDialog.findViewById(R.id.comments_list_scroll).setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping Ok also dismisses the comments dialog, since it has nothing to show without loaded
	 * comments.
	 */
	private static void showError(final AlertDialog alertDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialog.getContext());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.comments_read_failed);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				alertDialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Only this popup is dismissed, so the comments dialog stays open and the user can fix the
	 * form and send again.
	 */
	private static void showPostingError(AlertDialog alertDialog, int msgID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialog.getContext());
		builder.setTitle(R.string.app_name);
		builder.setMessage(msgID);
		builder.setNegativeButton("Ok", null);
		builder.create().show();
	}

	/**
	 * Only the comment text is cleared. Name and email stay in the form and are saved to
	 * AppSettings, which prefills them the next time the dialog opens.
	 */
	private static void insertMessage(AlertDialog alertDialog, String sentUserName, String sentUserEmail, String sentMessageText) {
		((EditText) alertDialog.findViewById(R.id.comments_comment_text)).setText("");
		AppSettings.getInstance().setUserName(sentUserName);
		AppSettings.getInstance().setUserEmail(sentUserEmail);
		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		// The local entry gets id 0 and today's date in the "d MMM yyyy" pattern, formatted in the
		// device locale.
		CommentEntry entry = new CommentEntry(0, sentUserName, sentMessageText, dateFormat.format(new Date(System.currentTimeMillis())));
		LinearLayout listHolder = (LinearLayout) alertDialog.findViewById(R.id.comments_view_list_holder);
		// Index 0 puts the new comment above those loaded from the server.
		listHolder.addView(new CommentsEntryView(alertDialog.getContext(), entry), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static void show(Context context, final NewsEntry itemData) {
		final AlertDialog alertDialog = show(context, itemData.getComments());
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm(alertDialog)) {
					// INVISIBLE, unlike GONE, keeps the form's space in the layout, so the dialog
					// does not change size while posting.
					alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.INVISIBLE);
					alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.VISIBLE);
					// These are captured as finals before the asynchronous post, so the callback
					// inserts exactly what was sent, even if the fields are edited meanwhile.
					final String sentUserName = ((EditText) alertDialog.findViewById(R.id.comments_user_name)).getText().toString();
					final String sentUserEmail = ((EditText) alertDialog.findViewById(R.id.comments_user_email)).getText().toString();
					final String sentMessageText = ((EditText) alertDialog.findViewById(R.id.comments_comment_text)).getText().toString();
					NewsManager.getInstance().postComment(itemData, sentUserName, sentUserEmail, sentMessageText, new NewsManager.NewsCommentPostingListener() {
						@Override
						public void onCommentPostedSuccessfully() {
							alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.VISIBLE);
							alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.INVISIBLE);
							insertMessage(alertDialog, sentUserName, sentUserEmail, sentMessageText);
						}

						@Override
						public void onCommentPostingFailed() {
							alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.VISIBLE);
							alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.INVISIBLE);
							showPostingError(alertDialog, R.string.comments_post_failed);
						}
					});
				}
			}
		});
		// Loading starts only after the Send handler is installed, so the user can post while the
		// comment list is still loading.
		NewsManager.getInstance().getItemComments(itemData, new NewsManager.NewsCommentsListener() {
			@Override
			public void onCommentsReceived(ArrayList<CommentEntry> commentsList) {
				buildCommentsList(alertDialog, commentsList);
			}

			@Override
			public void onCommentsRequestFailed() {
				showError(alertDialog);
			}
		});
	}

	/**
	 * Same flow as the NewsEntry overload, but through InfoPackManager. objectIdentifier keys both
	 * loading and posting, and objectName is passed only when posting.
	 */
	public static void show(Context context, final String objectIdentifier, final String objectName, int commentsNumber) {
		final AlertDialog alertDialog = show(context, commentsNumber);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm(alertDialog)) {
					alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.INVISIBLE);
					alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.VISIBLE);
					final String sentUserName = ((EditText) alertDialog.findViewById(R.id.comments_user_name)).getText().toString();
					final String sentUserEmail = ((EditText) alertDialog.findViewById(R.id.comments_user_email)).getText().toString();
					final String sentMessageText = ((EditText) alertDialog.findViewById(R.id.comments_comment_text)).getText().toString();
					InfoPackManager.getInstance().postComment(objectIdentifier, objectName, sentUserName, sentUserEmail, sentMessageText, new InfoPackManager.InfoPackCommentPostingListener() {
						@Override
						public void onCommentPostedSuccessfully() {
							alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.VISIBLE);
							alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.INVISIBLE);
							insertMessage(alertDialog, sentUserName, sentUserEmail, sentMessageText);
						}

						@Override
						public void onCommentPostingFailed() {
							alertDialog.findViewById(R.id.comments_post_view).setVisibility(View.VISIBLE);
							alertDialog.findViewById(R.id.comments_posting_indicator).setVisibility(View.INVISIBLE);
							showPostingError(alertDialog, R.string.comments_post_failed);
						}
					});
				}
			}
		});
		// The count in the title comes from the caller's commentsNumber and is not updated from
		// the list received here.
		InfoPackManager.getInstance().getItemComments(objectIdentifier, new InfoPackManager.InfoPackCommentsListener() {
			@Override
			public void onCommentsReceived(ArrayList<CommentEntry> commentsList) {
				buildCommentsList(alertDialog, commentsList);
			}

			@Override
			public void onCommentsRequestFailed() {
				showError(alertDialog);
			}
		});
	}

}
