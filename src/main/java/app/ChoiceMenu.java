/*
 * Builds a vertical list of sprite buttons, one per Item key, and turns taps on them into listener
 * callbacks. The constructor loads the button sprite and makes one Row per item through layout.
 * placeAt sets the menu origin, update places each row and its label from that origin, and draw
 * registers a touch widget for each row inside the visible menu area. Selection is kept by index
 * through setSelectedIndex and by key through setSelectedKey.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends Widget {
  /**
   * Widget-id offsets per row, so the menu handles at most seven items; a larger index runs past
   * this array.
   */
  private static final int[] slotIds = {0, 1, 2, 3, 4, 5, 6};
  private static Sprite arrowSprite;
  private Sprite buttonSprite = null;
  private boolean visible = true;
  private Vector items;
  private Row[] rows;
  private String selectedKey;
  private int selectedIndex;
  private Listener listener;

  public ChoiceMenu(Vector items, Listener listener) {
    this.items = items;
    buttonSprite = new Sprite(ResourceLoader.load("choice_buttons.ajo"), -1, true);
    arrowSprite = new Sprite(ResourceLoader.load("arrow.ajo"), -1, true);
    ImageLoader.reset();
    layout();
    this.listener = listener;
  }

  public final void layout() {
    if (items != null) {
      rows = new Row[items.size()];
      for (int i = 0; i < items.size(); i++) {
        rows[i] = new Row(buttonSprite, i);
        String key = ((Item) items.elementAt(i)).key;
        Row row = rows[i];
        Font font = GameCanvas.fontSmall;
        row.label = new TextLabel(font, key, row.sprite.frameWidth(8) - row.sprite.frameHeight(row.index));
        row.font = font;
        rows[i].setSelected(i == selectedIndex);
      }
    }
  }

  public final void placeAt(int y) {
    int w1 = buttonSprite.frameWidth(7);
    int w0 = buttonSprite.frameWidth(0);
    int rowWidth = w1 + w0;
    // Centres the row on the 240-pixel screen width: for w1 = 180 and w0 = 20, x = (240 - 200) >>
    // 1 = 20.
    int x = (240 - rowWidth) >> 1;
    bounds.x = (short) x;
    bounds.y = (short) y;
  }

  public final void update() {
    for (int i = 0; i < items.size(); i++) {
      // Each row sits one frame height plus an 8-pixel gap below the previous one.
      int rowY = this.bounds.y + i * (this.buttonSprite.frameHeight(i) + 8);
      Row row = this.rows[i];
      short rowX = this.bounds.x;
      row.bounds.x = rowX;
      row.bounds.y = (short) rowY;
      row.textX = row.bounds.x + row.sprite.frameWidth(row.index);
      int textX = row.textX + (row.sprite.frameHeight(row.index) / 2);
      int textY = row.bounds.y + ((row.sprite.frameHeight(row.index) >> 1) - (row.font.lineHeight() >> 1));
      if (row.label != null) {
        row.label.bounds.x = (short) textX;
        row.label.bounds.y = (short) textY;
      }
    }
  }

  public final void paint(Graphics g) {
    if (this.visible) {
      for (int i = 0; i < items.size(); i++) {
        String key = ((Item) items.elementAt(i)).key;
        // On every frame, a match on the key overrides the selection set by index.
        boolean sel = key.equals(this.selectedKey);
        rows[i].selected = sel;
        rows[i].paint(g);
      }
    }
  }

  public final void setSelectedKey(String key) {
    this.selectedKey = key;
  }

  public final void setSelectedIndex(int idx) {
    this.selectedIndex = idx;
    for (int i = 0; i < items.size(); i++) {
      rows[i].setSelected(i == idx);
    }
  }

  public final void draw() {
    // widget ids for the rows start at 22
    for (int i = 0; i < items.size(); i++) {
      // Ids from the previous draw are removed first, so rows that have moved out of view lose
      // their touch area.
      GameCanvas.removeWidget(22 + slotIds[i]);
    }
    for (int i = 0; i < items.size(); i++) {
      int menuOffset = GameCanvas.mp.sprite.frameHeight(10) / 2;
      int menuHeight = GameCanvas.mp.sprite.frameHeight(1) - menuOffset;
      int w1 = buttonSprite.frameWidth(7);
      int w0 = buttonSprite.frameWidth(slotIds[i]);
      int rowWidth = w1 + w0;
      int x = ((240 - rowWidth) >> 1) + buttonSprite.frameWidth(slotIds[i]);
      int rowY = this.bounds.y + i * (buttonSprite.frameHeight(i) + 8);
      if (rowY >= GameCanvas.menuY && rowY <= GameCanvas.menuY + menuHeight) {
        int rowBottom = rowY + buttonSprite.frameHeight(i);
        int rowHeight = buttonSprite.frameHeight(i);
        // clip the row at the bottom of the visible menu area
        if (rowBottom > GameCanvas.menuY + menuHeight) {
          // Example: with menuY 100 and menuHeight 200, a row at y 280 and 40 high ends at 320, so
          // it is cut to 20.
          int overflow = rowBottom - (GameCanvas.menuY + menuHeight);
          rowHeight -= overflow;
        }
        GameCanvas.addWidget(x, rowY, buttonSprite.frameWidth(7), rowHeight, 22 + slotIds[i], 1, i, -1, -1, -1, -1);
      }
    }
  }

  public final void onAction(int actionId) {
    for (int i = 0; i < items.size(); i++) {
      // Subtracting 22 gives the slot id, which equals the row index, and that index is passed to
      // the listener.
      if (actionId == 22 + slotIds[i]) {
        listener.onAction(actionId - 22);
      }
    }
  }
}
