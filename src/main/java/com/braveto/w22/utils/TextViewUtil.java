package com.braveto.w22.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextViewUtil {
	
	public static SpannableStringBuilder setSOS_SpanString(Context content, String oneStr, String towStr, String threeStr) {
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(oneStr + "" + "  ");  
        
        // Style
        int nameStartIndex = builder.length();
        int nameEndIndex = nameStartIndex + towStr.length();
        builder.append(towStr);  
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span, 0, nameEndIndex,  
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        
        builder.setSpan(new ForegroundColorSpan(Color.RED),  
        		nameStartIndex, nameEndIndex,  
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色  
        
        builder.append("\n" + threeStr);  
		
		return builder;
	}
	
	/**
	 * Colors a range of the given text.
	 * @param text the text to style
	 * @param startPosition start of the range
	 * @param endPosition end of the range
	 * @param color the color to apply
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder changeColorForText(String text, int startPosition, int endPosition,
			int color){

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		style.setSpan(new ForegroundColorSpan(color), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	
	/**
	 * Applies a typeface style to a range of the given text.
	 * @param text the text to style
	 * @param startPosition start of the range
	 * @param endPosition end of the range
	 * @param typeface 0 italic, 1 normal, 2 bold
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder changeTypefaceForText(String text, int startPosition, int endPosition,
			int typeface){

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		switch (typeface) {
			case 0 :
				style.setSpan(new StyleSpan(Typeface.ITALIC), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 1 :
				style.setSpan(new StyleSpan(Typeface.NORMAL), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 2 :
				style.setSpan(new StyleSpan(Typeface.BOLD), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			default :
				break;
		}

		
		return style;
	}
}
