package app;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a ChoiceMenu: its frame (index) and the button (frame 7, or 8 when selected) with its label.
 */
public final class Row extends Widget {
  public Sprite sprite;
  public int index;
  public TextLabel label;
  public Font font;
  public int textX;
  public boolean selected;

  public Row(Sprite sprite, int index) {
    this.sprite = sprite;
    this.index = index;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void paint(Graphics g) {
    sprite.draw(g, index, bounds.x, bounds.y, 0);
    sprite.draw(g, selected ? 8 : 7, textX, bounds.y, 0);
    label.paint(g);
  }
}
