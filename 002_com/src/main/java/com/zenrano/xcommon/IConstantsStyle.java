/*
 * Shared Swing colours given as RGB triples, and fonts in the logical Dialog family, which
 * implementing classes use unqualified.
 */
package com.zenrano.xcommon;

import java.awt.Color;
import java.awt.Font;

/** Colours and fonts of the Swing screens. */
public interface IConstantsStyle {
	Color COLOR_PANEL_BACKGROUND = new Color(240, 240, 240);
	Color COLOR_VERY_DARK_BLUE = new Color(20, 40, 90);
	Color COLOR_EXTREMELY_DARK_GREY = new Color(40, 40, 40);
	Color COLOR_DARK_ORANGE = new Color(220, 110, 0);

	/**
	 * Sizes are in points, from 10 for small to 16 for big.
	 */
	Font FONT_SMALL_PLAIN = new Font("Dialog", Font.PLAIN, 10);
	Font FONT_NORMAL_PLAIN = new Font("Dialog", Font.PLAIN, 12);
	Font FONT_NORMAL_BOLD = new Font("Dialog", Font.BOLD, 12);
	Font FONT_BIG_PLAIN = new Font("Dialog", Font.PLAIN, 16);
}
