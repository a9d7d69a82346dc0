/*
 * Adds only a hint TextView to CanChangeDialog's builder: create looks it up in the built dialog,
 * and setTig writes to it.
 */
package com.example.loxfromlu.view;

import android.content.Context;
import android.widget.TextView;

import com.calvito.mobilec.R;

/**
 * 通用对话框：与 CanChangeDialog 相同的布局，不带网络背景，可在输入框下方显示提示
 */
public class CustomDialog extends CanChangeDialog
{

	public CustomDialog(Context context)
	{
		super(context);
	}

	public static class Builder extends CanChangeDialog.Builder
	{
		private TextView tig;

		public Builder(Context context)
		{
			// 模式 -1：没有默认标题，保留布局自己的背景
			super(context, -1);
		}

		@Override
		public CanChangeDialog create()
		{
			CanChangeDialog dialog = super.create();
			// tig is assigned only here, so setTig must be called after create.
			tig = (TextView) dialog.findViewById(R.id.tig);
			return dialog;
		}

		/**
		 * 输入检查的提示，空字符串清除提示
		 */
		public void setTig(String text)
		{
			tig.setText(text);
		}
	}
}
