/*
 * Builds a themed dialog for the gateway remote-access flow. Builder collects a title, a message,
 * up to two buttons, an optional custom view and an optional EditText. create() inflates
 * lox_canchangedialog, fills or hides each part, and forwards button clicks to
 * DialogInterface.OnClickListener callbacks. The mode passed to the constructor presets the title
 * and chooses the background image; a later setTitle overrides that title. Setters can be called
 * in any order before create(), and each create() call builds a new dialog from the current
 * fields.
 */
package com.example.loxfromlu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvito.mobilec.R;

public class CanChangeDialog extends Dialog 
{

	public CanChangeDialog(Context context) 
	{
		super(context);
	}

	/**
	 * theme is a style resource id; create() passes R.style.mystyle here.
	 */
	public CanChangeDialog(Context context, int theme) 
	{
		super(context, theme);
	}

	public static class Builder 
	{
		private Context context;	
		private String title;
		/**
		 * Only 0, 1 and 2 preset a title and a background; any other mode leaves the title null
		 * and the background as the layout has it.
		 */
		private int mMode;
		/**
		 * Assigned only inside create(); it refers to the background ImageView of the dialog
		 * created most recently.
		 */
		private ImageView mBackgroup;
		private String message;
		private String confirm_btnText;
		private String cancel_btnText;		
		private View contentView;	
		private EditText edittext;
		
		private OnClickListener confirm_btnClickListener;
		private OnClickListener cancel_btnClickListener;
		/**
		 * Defaults to true, so the dialog can be dismissed with back unless setCancelable(false)
		 * is called.
		 */
		private boolean cancelable = true;

		public Builder(Context context,int mode) {
			this.context = context;
			this.mMode = mode;
			if(mode==0)
			{
			   title="绑定网关开启远程功能";
			}else if(mode==1)
			{
			   title="解除网关关闭远程功能？";
			}
			else if(mode==2)
			{
			   title="开启远程失败";
			}
			
		}

		public Builder setMessage(String message) 
		{
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) 
		{
			// The resource must be plain text. getText returns a CharSequence, and the cast to
			// String fails for styled text. The same rule holds for the other int-resource
			// setters.
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setTitle(int title) 
		{
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setEditText(EditText edittext)
		{

			this.edittext = edittext;
			return this;
		}
		
		public Builder setTitle(String title) 
		{
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) 
		{
			this.contentView = v;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) 
		{
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int confirmBtnText,
				OnClickListener listener) {
			this.confirm_btnText = (String) context.getText(confirmBtnText);
			this.confirm_btnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String confirmtext,
				OnClickListener listener) {
			this.confirm_btnText = confirmtext;
			this.confirm_btnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int canceltxt, OnClickListener listener) {
			this.cancel_btnText = (String) context.getText(canceltxt);
			this.cancel_btnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeBtnText,
				OnClickListener listener) {
			this.cancel_btnText = negativeBtnText;
			this.cancel_btnClickListener = listener;
			return this;
		}

		public CanChangeDialog create() 
		{
			// keycnt counts the visible buttons. btn is left holding the last button that was
			// filled in, so when keycnt is 1 it is that single button.
			int keycnt = 0;
			Button btn = null;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
			final CanChangeDialog dialog = new CanChangeDialog(context,	R.style.mystyle);
			View layout = inflater.inflate(R.layout.lox_canchangedialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);  
			
			this.mBackgroup =(ImageView) layout.findViewById(R.id.dialog_backgroud);
			
			if (confirm_btnText != null) 
			{
				keycnt++;
				btn = ((Button) layout.findViewById(R.id.confirm_btn));
				btn.setText(confirm_btnText);
				// Clicks are forwarded with the dialog and BUTTON_POSITIVE. The dialog is not
				// dismissed here, so the listener has to dismiss it. A button with text but no
				// listener stays visible and does nothing when clicked.
				if (confirm_btnClickListener != null) 
				{
					layout.findViewById(R.id.confirm_btn)
							.setOnClickListener(new View.OnClickListener() 
					                          {
						                          public void onClick(View v)
						                          {
							                         confirm_btnClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						                          }
					                          });
	
				}
			} else {
				// A button with no text is removed from the layout with GONE rather than left
				// empty.
				layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
			}

			if (cancel_btnText != null) 
			{
				keycnt++;
				btn = ((Button) layout.findViewById(R.id.cancel_btn));
				btn.setText(cancel_btnText);
				if (cancel_btnClickListener != null) 
				{
					layout.findViewById(R.id.cancel_btn)
							.setOnClickListener(new View.OnClickListener() 
					                          {
						                          public void onClick(View v)
						                          {
							                          cancel_btnClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						                          }
					                          });
				}
			} else {
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
			}
			// A lone button gets the single-button background. With two buttons, both keep the
			// backgrounds from the layout.
			if (keycnt == 1) 
			{
				btn.setBackgroundResource(R.drawable.alert_single_btn_select);
			}

			// The message takes precedence. contentView is shown only when no message is set, and
			// it replaces every child of messageView.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			else if (contentView != null) {
				// 如果没有消息的参数，就添加其它view到Dialog 
				((RelativeLayout) layout.findViewById(R.id.messageView)).removeAllViews();
				((RelativeLayout) layout.findViewById(R.id.messageView))
						.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// title is null only when the mode was outside 0 to 2 and setTitle did not supply a
			// value, or when setTitle was given null.
			if(title==null)
			{
			  layout.findViewById(R.id.title).setVisibility(View.GONE);
			}
			if(message==null)
			{
			  layout.findViewById(R.id.message).setVisibility(View.GONE);
			}
			// Modes 1 and 2 share the close-net image.
			if(mMode==0)
			{
			  this.mBackgroup.setBackgroundResource(R.drawable.dialog_open_net);
			}else if(mMode==1)
			{
			  this.mBackgroup.setBackgroundResource(R.drawable.dialog_close_net);
			}
			else if(mMode==2)
			{
			  this.mBackgroup.setBackgroundResource(R.drawable.dialog_close_net);
			}
			
			//如果有edittext，添加view到Dialog
			if(edittext!=null)
			{
			    ((RelativeLayout) layout.findViewById(R.id.editeView)).removeAllViews();
				((RelativeLayout) layout.findViewById(R.id.editeView)).addView(edittext,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else
			{
			    layout.findViewById(R.id.editeView).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			// cancelable controls whether back dismisses the dialog.
			dialog.setCancelable(this.cancelable);
			return dialog;
		}
	}
}
