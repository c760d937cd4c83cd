/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A text sized for as many characters as its first text has; a longer text is refused, as by the
 * engine. Its width is taken as half the font size a character.
 */
public class Text extends Entity {
	private final Font mFont;
	private final int mCharactersMaximum;
	private CharSequence mText;

	public Text(float pX, float pY, Font pFont, CharSequence pText,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, pFont.getLineHeight());
		mFont = pFont;
		mCharactersMaximum = pText.length();
		setText(pText);
	}

	public void setText(CharSequence pText) {
		if (pText.length() > mCharactersMaximum) {
			throw new IllegalArgumentException("Characters: maximum: '" + mCharactersMaximum
					+ "' required: '" + pText.length() + "'.");
		}
		mText = pText;
		// Unlike AndEngine's glyph measure: 4 characters at 40 give 80.
		mWidth = pText.length() * mFont.getLineHeight() * 0.5f;
	}

	public CharSequence getText() {
		return mText;
	}
}
