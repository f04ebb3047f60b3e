/*
 * Builds and drives a vertical text menu: a shared pool of item slots holds the entries of
 * whichever screen row was last loaded, and a window of up to 8 on-screen positions maps each
 * position to an item index. Each Row keeps its own selection, scroll offset, title, soft keys,
 * default value and action, and the paint methods pick one by scene number. The expected order is
 * allocate, then setRowData to fill the slots, then populateRows to compute positions and touch
 * hotspots, then moveUp and moveDown for navigation and paint or paintFrame to draw. Fonts,
 * hotspot arrays and the current selection are shared with other code through static fields of
 * AppContext.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class ItemList {
  /**
   * Slot pool shared by every row; setRowData clears it and writes only the entries of the row
   * being loaded.
   */
  public Slot[] items;
  /**
   * One Row per scene number; the paint methods index this array directly with their scene
   * argument.
   */
  public Row[] rows;
  /**
   * Window size, capped at 8 by allocate and setVisibleRows, so it never exceeds the rowIndices
   * and rowPoints arrays.
   */
  public int visibleRows;
  /**
   * For each on-screen position, the index of the item shown there, or -1 when the position is
   * empty.
   */
  public int[] rowIndices;
  /**
   * Screen coordinates for each on-screen position, filled by populateRows; position 0 also
   * anchors both scroll arrows.
   */
  public Point[] rowPoints;
  /**
   * Only mode 0 is laid out or navigated; mode 1 is accepted by setLayoutMode but has no branch of
   * its own.
   */
  public int layoutMode;
  public int itemCount;
  public int rowCount;
  /**
   * Number of positions laid out by the last populateRows; it bounds the paint loops and the
   * scroll check in moveDown.
   */
  public int drawnRows;
  public ScrollBar scrollBar;
  DisplayConfig owner;
  /**
   * Right shift applied to the item height to get the gap between items in layoutScroll.
   */
  public int columnShift;
  AppContext screen;
  public static int captionY;
  public static int captionHeight;
  Image backdrop;
  /**
   * Static, yet every constructor sets it back to 5.
   */
  public static int arrowInset;
  /**
   * Both arrow flags are set together by scrollToRow, only when the row has more than 8 items.
   */
  boolean hasBelowArrow;
  boolean hasAboveArrow;
  public boolean wrapAround;
  /**
   * Spacing of the laid-out items; the arrows are placed a half row above and 8 rows below
   * position 0.
   */
  int rowHeight = 0;
  int lastRowGap = 0;
  public Image centerImage;
  public Image overlayImage;
  public SoundPlayer soundPlayer;
  public byte frameCounter;
  public byte animPhase;
  public byte loopCount;
  int lastIndex = 0;
  public final int capacity = 20;
  /**
   * Starts equal to capacity, so the cheat message in paintFrame stays hidden; it shows only while
   * this is below capacity, and each scene 2 or 3 frame counts it up by one and clamps it at
   * capacity.
   */
  public int flashFrames = 20;
  public int scrollTick;
  public int scrollStep;

  public ItemList(DisplayConfig owner_) {

    // Reads the AppContext singleton, so that instance must exist before any list is built.
    screen = AppContext.instance;

    owner = owner_;
    items = null;
    rows = null;
    rowIndices = null;
    rowPoints = null;

    layoutMode = 0;
    visibleRows = 8;
    wrapAround = true;
    
    // Taller screens use a smaller shift
    if (DisplayConfig.height > 220) {
      columnShift = 1;
    } else {
      columnShift = 2;
    }

    // No arrays exist yet, so this call only zeroes drawnRows; the real reset happens in allocate.
    reset();

    // Margin for captions/arrows
    arrowInset = 5;
  }

  /**
   * Drops every array and element reference so all of them can be reclaimed; allocate calls this
   * before building new arrays.
   */
  public void destroy() {
    if (rowIndices != null)
      rowIndices = null;
    if (backdrop != null)
      backdrop = null;

    if (rowPoints != null) {
      for (int i = visibleRows - 1; i >= 0; i--)
        rowPoints[i] = null;
      rowPoints = null;
    }

    if (items != null) {
      for (int i = itemCount - 1; i >= 0; i--) {
        if (items[i] != null)
          items[i] = null;
      }
      items = null;
    }

    if (rows != null) {
      for (int i = rowCount - 1; i >= 0; i--) {
        if (rows[i] != null)
          rows[i] = null;
      }
      rows = null;
    }
  }

  /**
   * The window is cleared only once it is allocated; every slot and row then resets itself.
   */
  public void reset() {
    if (rowIndices != null)
      resetRows();

    drawnRows = 0;

    if (items != null) {
      for (int i = itemCount - 1; i >= 0; i--)
        items[i].reset();
    }

    if (rows != null) {
      for (int i = rowCount - 1; i >= 0; i--)
        rows[i].reset();
    }
  }

  /**
   * Needs rowIndices and rowPoints with at least visibleRows entries, which allocate provides.
   */
  void resetRows() {
    for (int i = visibleRows - 1; i >= 0; i--) {
      rowIndices[i] = -1;
      rowPoints[i].set(-1, -1);
    }

    drawnRows = 0;
  }

  /**
   * When the row has no scroll offset yet, one is derived so the selection lands in the 8th
   * position: selected 10 gives offset 3 and positions show items 3 to 10, while selected 4 gives
   * -3, clamped to 0.
   */
  void scrollToRow(int row) {
    hasBelowArrow = false;
    hasAboveArrow = false;

    if (rows[row].scrollOffset == 0)
      rows[row].scrollOffset = rows[row].selected - 7;

    if (rows[row].scrollOffset < 0)
      rows[row].scrollOffset = 0;

    if (rows[row].count > 8) {
      hasBelowArrow = true;
      hasAboveArrow = true;
    }

    // Indices are bounded here by the slot count, not by the row's item count.
    for (int i = 0; i < visibleRows && i < itemCount; i++)
      rowIndices[i] = i + rows[row].scrollOffset;
  }

  /**
   * Sizes the scroll bar box for count items, capped at the window, and centres it vertically.
   * Example: lineHeight 15, count 3, shift 1 gives itemHeight 16, gap 8 and height 16 + 48 + 16 =
   * 80; margin is 28, so on a 208 px screen the box stays 80 tall at y = 64.
   */
  public void layoutScroll(int count) {
    scrollBar.reset();

    if (count > visibleRows)
      count = visibleRows;

    // Odd line heights are rounded up to an even item height.
    int itemHeight = ((DisplayConfig.lineHeight % 2 != 0) ? DisplayConfig.lineHeight + 1 : DisplayConfig.lineHeight);

    int padding = itemHeight >> columnShift;

    // Margin is twice the line height rounded down to even, reserved out of the screen height.
    int margin = ((DisplayConfig.lineHeight % 2 != 0) ? DisplayConfig.lineHeight - 1 : DisplayConfig.lineHeight);
    margin *= 2;
    margin = ((margin % 2 != 0) ? margin - 1 : margin);

    scrollBar.x = 0;
    scrollBar.width = DisplayConfig.width;
    scrollBar.height = itemHeight + (count * itemHeight) + ((count - 1) * padding);

    if (scrollBar.height > DisplayConfig.height - margin)
      scrollBar.height = DisplayConfig.height - margin;

    // An even height lets the halving below centre the box exactly.
    scrollBar.height = ((scrollBar.height % 2 != 0) ? scrollBar.height - 1 : scrollBar.height);
    scrollBar.y = (DisplayConfig.height - scrollBar.height) >> 1;
  }

  /**
   * Each asset is loaded only when absent, so repeated calls do not reload anything.
   */
  public void loadAssets() {

    if (soundPlayer == null) {
      soundPlayer = new SoundPlayer();
      soundPlayer.loadSound(24577);
      soundPlayer.loadSound(24576);
    }

    if (AppContext.menuFont == null) {
      AppContext.menuFont = Assets.getImage(2048);
    }
    if (AppContext.selectedFont == null) {
      AppContext.selectedFont = Assets.getImage(2049);
    }
  }

  /**
   * Clears menuFont but keeps selectedFont, so loadAssets later reloads only the first.
   */
  public void unloadAssets() {
    if (soundPlayer != null) {
      soundPlayer.release();
      soundPlayer = null;
    }
    if (AppContext.menuFont != null) {
      AppContext.menuFont = null;
    }
  }

  public void loadImages() {    
    if (centerImage == null)
      centerImage = Assets.getImage(8195);
    if (AppContext.menuFont == null)
      AppContext.menuFont = Assets.getImage(2048);
    if (AppContext.selectedFont == null)
      AppContext.selectedFont = Assets.getImage(2049);
  }

  /**
   * Drops both images and the menu font; overlayImage is never loaded in this class.
   */
  public void releaseImages() {
    if (centerImage != null)
      centerImage = null;

    if (overlayImage != null)
      overlayImage = null;
      
    AppContext.menuFont = null;
  }

  /**
   * Phase 0 counts frames up to the first clip's frame count, wraps to 0 and counts a loop; at the
   * second wrap it moves to phase 1, which holds the counter at 0. soundPlayer must already exist,
   * which loadAssets ensures.
   */
  public void advanceAnimation() {    
    switch (animPhase) {
      case 0:
        frameCounter++;
        if (frameCounter == soundPlayer.clips[0].frameCount) {
          frameCounter = 0;
          loopCount++;

          if (loopCount > 1)
            animPhase = 1;
        }
        break;
      case 1:
        frameCounter = 0;
        break;
    }
  }

  /**
   * Lays out positions for the first itemCount slots of the pool and publishes their touch
   * hotspots.
   */
  public void populateRows(int row, int[] items, int itemCount) {
    scrollToRow(row);

    if (row < 0 || row >= rowCount || itemCount <= 0 || itemCount > this.itemCount)
      return;

    // Spacing is the line height plus 1 when an input handler exists, or plus 2 otherwise, then
    // rounded up to even: line height 14 with a handler gives 15, then 16.
    int menuItemSpacing = DisplayConfig.lineHeight;

    if (GameMIDlet.inputHandler != null)
      menuItemSpacing++;
    else
      menuItemSpacing += 2;

    if (menuItemSpacing % 2 != 0)
      menuItemSpacing++;

    // The -1 entries in the caller's array are counted and taken off both the local count and the
    // row's stored count.
    int invalidCount = 0;
    if (items != null) {
      for (int i = 0; i < itemCount; i++) {
        if (items[i] == -1)
          invalidCount++;
      }
    }

    itemCount -= invalidCount;
    rows[row].count -= invalidCount;

    if (itemCount > visibleRows)
      itemCount = visibleRows;

    int y = 0;

    switch (layoutMode) {
      case 0:
        // Single column, menu items anchored top middle of screen
        drawnRows = itemCount;

        int xOrigin = DisplayConfig.width >> 1;

        // Screens from 349 to 400 px tall move the list down to 115 px; the change stays in Layout
        // for later calls.
        if (DisplayConfig.height > 348 && DisplayConfig.height < 401)
          Layout.topOffset = 115;

        y = Layout.topOffset;
        int perItemOffset = menuItemSpacing >> 1;

        // Center the items within a 110 pixel area below topOffset
        int total = (110 - (itemCount * DisplayConfig.lineHeight + perItemOffset * itemCount)) >> 1;
        if (total > 0)
          y += total;

        // A new hotspot array sized to the laid-out count replaces the old one on every call.
        AppContext.itemHotspotY = null;
        AppContext.itemHotspotY = new int[itemCount];

        for (int i = 0; i < itemCount; i++) {
          this.items[i].x = xOrigin;
          this.items[i].y = y;

          AppContext.itemHotspotWidth = DisplayConfig.width >> 2;

          // In input mode 1 the touch target sits 50 px below the text, except on screens at least
          // 640 px tall.
          if (DisplayConfig.inputMode == 1)
          {
            AppContext.itemHotspotY[i] = this.items[i].y + 50;
            
            if( DisplayConfig.height >= 640 )
              AppContext.itemHotspotY[i] = this.items[i].y;
          }
          else
            AppContext.itemHotspotY[i] = this.items[i].y;

          // The down arrow target is one line above the bottom edge and the up arrow target half a
          // line from the top, both centred horizontally.
          AppContext.hotspotY[AppContext.downArrowHotspot] = DisplayConfig.height - DisplayConfig.lineHeight;
          AppContext.hotspotX[AppContext.downArrowHotspot] = DisplayConfig.width >> 1;

          AppContext.hotspotY[AppContext.upArrowHotspot] = DisplayConfig.lineHeight >> 1;
          AppContext.hotspotX[AppContext.upArrowHotspot] = DisplayConfig.width >> 1;

          // Positions are kept per window slot, so when scrolled, the item that rowIndices puts in
          // slot i is drawn at this slot's y.
          rowPoints[i].x = this.items[i].x;
          rowPoints[i].y = this.items[i].y;

          y += menuItemSpacing;

          rowHeight = menuItemSpacing;
        }
        break;
    }

  }

  /**
   * Loads one row's content into the shared slot pool; the window and all slots are cleared first,
   * so any earlier row's entries are lost.
   */
  public void setRowData(int row, int[] items, int[] values, int title, int subtitle, int itemCount, int value, int action, int leftSoftKey, int rightSoftKey) {
    if (row < 0 || row >= rowCount)return;
    resetRows();

    for (int i = 0; i < this.itemCount; i++) {
      this.items[i].reset();
    }

    rows[row].title = title;
    rows[row].subtitle = subtitle;

    rows[row].leftSoftKey = leftSoftKey;
    rows[row].rightSoftKey = rightSoftKey;

    // A selection outside the new item count falls back to the first item.
    if (rows[row].selected < 0 || rows[row].selected >= itemCount)
      rows[row].selected = 0;

    int invalidCount = 0;

    if (items != null) {
      // The -1 entries are skipped and valid ones are packed to the front, with values read by
      // source index so each value stays with its text. Example: items {5, -1, 7} give slot 0 = 5,
      // slot 1 = 7 and a count of 2.
      for (int i = 0, n = 0; i < itemCount; i++) {
        if (items[i] != -1) {
          this.items[n].textId = items[i];
          if (values != null && i < values.length) {
            this.items[n].value = values[i];
          }
          n++;

          // Once the pool is full, the index is held at the last slot, so further entries
          // overwrite it.
          if (n >= this.items.length)
            n = this.items.length - 1;
        } else {
          invalidCount++;
        }
      }
    } else
      for (int i = this.itemCount - 1; i >= 0; i--)
        this.items[i].textId = -2;

    if (items != null)
      rows[row].count = itemCount - invalidCount;
    else
      rows[row].count = 0;

    rows[row].value = value;
    rows[row].action = action;
  }

  /**
   * Moves the selection down one. When it passes the item in the last drawn position, the window
   * shifts so the selection sits there: with 8 drawn and selected becoming 8, the offset is 1 and
   * positions show items 1 to 8, with -1 past the row's count.
   */
  public void moveDown(int row) {
    if (layoutMode == 0) {
      if (rows[row].selected < rows[row].count - 1) {
        rows[row].selected++;

        if (rows[row].selected > rowIndices[drawnRows - 1]) {
          int index = rows[row].selected - (drawnRows - 1);
          rows[row].scrollOffset = index;

          for (int i = 0; i < visibleRows; i++) {
            if (index + i < rows[row].count)
              rowIndices[i] = (index + i);
            else
              rowIndices[i] = -1;
          }
        }
      } else if ((rows[row].count > 0) && wrapAround) {
        rows[row].selected = 0;
        rows[row].scrollOffset = 0;

        for (int i = 0; i < visibleRows && i < itemCount; i++)
          rowIndices[i] = i;
      }
    }

    // The selection is published even when it did not change.
    AppContext.selectedIndex = rows[row].selected;
  }

  /**
   * Moves the selection up one; when it goes above the item in position 0, the window starts at
   * the selection.
   */
  public void moveUp(int row) {
    if (layoutMode == 0) {
      if (rows[row].selected > 0) {
        rows[row].selected--;

        if (rows[row].selected < rowIndices[0]) {
          int index = rows[row].selected;
          rows[row].scrollOffset = index;

          for (int i = 0; i < visibleRows; i++) {
            if (index + i < rows[row].count)
              rowIndices[i] = index + i;
            else
              rowIndices[i] = -1;
          }
        }
      } else if ((rows[row].count > 1) && wrapAround) {
        rows[row].selected = rows[row].count - 1;

        // When the last item lies beyond the drawn window, positions are filled backwards from it:
        // 12 items give positions showing items 4 to 11 with offset 4.
        if (rows[row].selected > drawnRows - 1) {
          int index = rows[row].selected;
          rows[row].scrollOffset = rows[row].selected - 7;

          if (rows[row].scrollOffset < 0)
            rows[row].scrollOffset = 0;

          for (int i = visibleRows - 1; i >= 0; i--)
            rowIndices[i] = index--;
        }
      }
    }

    AppContext.selectedIndex = rows[row].selected;
  }

  /**
   * True when either the selected slot or the row has a value, which is when getValue returns
   * something other than -1.
   */
  public boolean hasAltValue(int row) {
   if (items[rows[row].selected].value == -1 && rows[row].value == -1)
      return false;

    return true;
  }

  public boolean hasAction(int row) {
    if (rows[row].action == -1)
      return false;

    return true;
  }

  /**
   * Example: a slot value of -1 with a row value of 3 returns 3.
   */
  public int getValue(int row) {
    //Item value has priority over the row default
    if (items[rows[row].selected].value != -1)
      return items[rows[row].selected].value;

    if (rows[row].value != -1)
      return rows[row].value;

    return -1;
  }

  public int getAction(int row) {
    if (rows[row].action != -1)
      return rows[row].action;

    return -1;
  }

  /**
   * Draws the scene's full menu screen; scene -1 skips everything but the arrows.
   */
  public void paint(Graphics gfx, int scene) {
    // Fixes the scroll bar top at 60 px, replacing the centred y from layoutScroll.
    scrollBar.y = 60;
    if (scene != -1) {
      gfx.setColor(0x000000);
      gfx.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
      gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
      if (scene == 2) {
        if (rows[scene].title != -1) {
          AppContext.font.setStyle(AppContext.menuFont);
          AppContext.font.drawString(gfx, AppContext.strings.get(rows[scene].title), DisplayConfig.width >> 1, 8, Graphics.TOP | Graphics.HCENTER);
        }

        screen.scroller.paint(gfx, scrollBar.y, true);
        gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
      } else if (scene == 3) {
        // Text 45 is wrapped to the screen width less four insets, 20 px with an inset of 5.
        AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(45), DisplayConfig.width - (arrowInset << 2));

        //Fill background with black
        gfx.setColor(0x000000);
        gfx.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);

        gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);

        AppContext.font.setStyle(AppContext.captionFont);

        // Draw caption panel
        owner.fillPanel(gfx, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0);

        // Text starts a quarter of the spare panel height below the caption top.
        AppContext.textBlock.draw(gfx, ItemList.arrowInset, ItemList.captionY + (((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)), Graphics.TOP | Graphics.HCENTER);
      } else {
        AppContext.font.setStyle(AppContext.captionFont);
        gfx.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);

        // Publishes the selection for HostageGame.
        HostageGame.menuIndex = rows[scene].selected;

        int limit = drawnRows;
        // An empty list, marked by slot 0 holding -2 without an icon, draws nothing.
        if (items[0].textId == -2 && items[0].icon == null)
          limit = 0;

        for (int i = 0; i < limit; i++) {
          int row = rowIndices[i];
          // Drawing stops at the first empty position or unset slot; -2 slots are skipped, not
          // stopped at.
          if (row == -1)
            break;

          if (items[row].textId == -1)
            break;

          int anchor = Graphics.TOP | Graphics.HCENTER;

          AppContext.font.setStyle(AppContext.menuFont);

          //Draw item
          if ((items[row].textId == -2 && items[row].icon != null) || items[row].textId == -1 || items[row].textId == -2)
            continue;

          String str = AppContext.strings.get(items[row].textId).toUpperCase();

          AppContext.font.setStyle(AppContext.menuFont);
          if (rows[scene].selected == row)
            AppContext.font.setStyle(AppContext.selectedFont);

          AppContext.font.drawString(gfx, str, DisplayConfig.width >> 1, rowPoints[i].y, anchor);
        }

      }

      if (scene == 2)
        owner.drawSoftKeys(rows[scene].leftSoftKey, rows[scene].rightSoftKey, gfx, true);
      else
        owner.drawSoftKeys(rows[scene].leftSoftKey, rows[scene].rightSoftKey, gfx, true);

      gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
    }

    if (hasAboveArrow) {
      //Draw arrow above first item
      int y = rowPoints[0].y - (rowHeight >> 1) - DisplayConfig.arrowImage.getHeight();
      gfx.setClip(rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), y, DisplayConfig.arrowImage.getWidth() >> 1, DisplayConfig.arrowImage.getHeight());
      gfx.drawImage(DisplayConfig.arrowImage, rowPoints[0].x, y, Graphics.TOP | Graphics.HCENTER);

      // Scenes 2 and 3 keep the arrow hotspots set by populateRows; the others move them onto the
      // drawn arrows.
      if (scene != 2 && scene != 3) {
        AppContext.hotspotX[AppContext.upArrowHotspot] = rowPoints[0].x - DisplayConfig.arrowImage.getWidth();
        AppContext.hotspotY[AppContext.upArrowHotspot] = rowPoints[0].y - DisplayConfig.arrowImage.getHeight();
      }
    }

    if (hasBelowArrow) {
      //Draw arrow below the list
      int y = rowPoints[0].y + (rowHeight * 8);
      gfx.setClip(rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), y, DisplayConfig.arrowImage.getWidth() >> 1, DisplayConfig.arrowImage.getHeight());
      gfx.drawImage(DisplayConfig.arrowImage, rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), y, Graphics.TOP | Graphics.HCENTER);

      if (scene != 2 && scene != 3) {
        AppContext.hotspotX[AppContext.downArrowHotspot] = rowPoints[0].x - DisplayConfig.arrowImage.getWidth();
        AppContext.hotspotY[AppContext.downArrowHotspot] = y + DisplayConfig.arrowImage.getHeight();
      }
    }

  }

  /**
   * Draws centerImage at the left edge, centred vertically; loadImages must have loaded it.
   */
  public void paintBackdrop(Graphics gfx) {
    gfx.drawImage(centerImage, 0, ((DisplayConfig.height - centerImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws centerImage centred, then the same item and arrow pass as paint, with text 47 px below
   * each laid-out y.
   */
  public void paintItems(Graphics gfx, int scene) {
    gfx.drawImage(centerImage, DisplayConfig.width >> 1, DisplayConfig.height >> 1, Graphics.HCENTER | Graphics.VCENTER);

    int limit = drawnRows;
    if (items[0].textId == -2 && items[0].icon == null)
      limit = 0;

    for (int i = 0; i < limit; i++) {
      int row = rowIndices[i];
      if (row == -1)
        break;

      if (items[row].textId == -1)
        break;

      AppContext.font.setStyle(AppContext.menuFont);

      //Draw item
      if (items[row].textId == -1 || items[row].textId == -2)
        continue;

      String str = AppContext.strings.get(items[row].textId);

      if (rows[scene].selected == row) {
        AppContext.font.setStyle(AppContext.selectedFont);
        AppContext.font.drawString(gfx, str.toUpperCase(), rowPoints[i].x, rowPoints[i].y + 47, Graphics.HCENTER | Graphics.TOP);
        gfx.setColor(255, 255, 255);
      } else {
        AppContext.font.drawString(gfx, str.toUpperCase(), rowPoints[i].x, rowPoints[i].y + 47, Graphics.HCENTER | Graphics.TOP);
      }

    }

    if (hasAboveArrow) {
      //Draw arrow above first item
      int ay = rowPoints[0].y - (rowHeight >> 1) - DisplayConfig.arrowImage.getHeight();
      gfx.setClip(rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), ay, DisplayConfig.arrowImage.getWidth() >> 1, DisplayConfig.arrowImage.getHeight());
      gfx.drawImage(DisplayConfig.arrowImage, rowPoints[0].x, ay, Graphics.TOP | Graphics.HCENTER);

      if (scene != 2 && scene != 3) {
        AppContext.hotspotX[AppContext.upArrowHotspot] = rowPoints[0].x - DisplayConfig.arrowImage.getWidth();
        AppContext.hotspotY[AppContext.upArrowHotspot] = rowPoints[0].y - DisplayConfig.arrowImage.getHeight();
      }
    }

    if (hasBelowArrow) {
      //Draw arrow below the list
      int ay = rowPoints[0].y + (rowHeight * 8);
      gfx.setClip(rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), ay, DisplayConfig.arrowImage.getWidth() >> 1, DisplayConfig.arrowImage.getHeight());
      gfx.drawImage(DisplayConfig.arrowImage, rowPoints[0].x - (DisplayConfig.arrowImage.getWidth() >> 1), ay, Graphics.TOP | Graphics.HCENTER);

      if (scene != 2 && scene != 3) {
        AppContext.hotspotX[AppContext.downArrowHotspot] = rowPoints[0].x - DisplayConfig.arrowImage.getWidth();
        AppContext.hotspotY[AppContext.downArrowHotspot] = ay + DisplayConfig.arrowImage.getHeight();
      }
    }

  }

  /**
   * Draws per scene: title at 15 px, then for scenes 2 and 3 the scroller and cheat message, for
   * 4, 9 and 10 the caption panel with the text block prepared beforehand, and for others the
   * backdrop and items; soft keys follow for every scene other than -1.
   */
  public void paintFrame(Graphics gfx, int scene) {
    scrollBar.y = 60;

    if (scene != -1 && rows[scene].title != -1) {
      gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
      AppContext.font.setStyle(AppContext.menuFont);
      AppContext.font.drawString(gfx, AppContext.strings.get(rows[scene].title), DisplayConfig.width >> 1, 15, Graphics.TOP | Graphics.HCENTER);
    }

    if (scene != -1) {

      if (scene == 2 || scene == 3) {

        screen.scroller.paint(gfx, scrollBar.y, true);

        gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);

        flashFrames++;
        if (flashFrames >= capacity) {
          flashFrames = capacity;
        }

        // While the flash counter runs, a black screen with the cheat state covers the scroller in
        // scene 2.
        if (scene == 2 && flashFrames < capacity) {
          String msg;
          if (DisplayConfig.cheatOn)
            msg = "Cheat Activated.";
          else
            msg = "Cheat Deactivated.";

          gfx.setColor(0x000000);
          gfx.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);

          AppContext.font.setStyle(AppContext.captionFont);
          AppContext.font.drawString(gfx, msg, DisplayConfig.width >> 1, (DisplayConfig.height >> 1) - (AppContext.font.lineHeight("A") >> 1), Graphics.TOP | Graphics.HCENTER);
        }
      } else if (scene == 4 || scene == 9 || scene == 10) {
        AppContext.font.setStyle(AppContext.captionFont);

        // Draw caption panel
        owner.fillPanel(gfx, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0);

        AppContext.textBlock.draw(gfx, ItemList.arrowInset, ItemList.captionY + (((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)), Graphics.TOP | Graphics.HCENTER);
      } else {
        paintBackdrop(gfx);
        gfx.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);

        paintItems(gfx, scene);
      }

      owner.drawSoftKeys(rows[scene].leftSoftKey, rows[scene].rightSoftKey, gfx, true);
    }
  }

  /**
   * Zero sizes are ignored and the old arrays are kept. Otherwise everything is rebuilt with the
   * window reset to 8, and reset then clears the new slots and rows.
   */
  public void allocate(int MAX_ROW_ITEMS, int MAX_ROWS) {
    if (MAX_ROW_ITEMS == 0 || MAX_ROWS == 0)
      return;

    destroy();

    scrollBar = new ScrollBar();

    visibleRows = 8;

    rowIndices = new int[visibleRows];
    rowPoints = new Point[visibleRows];

    for (int i = visibleRows - 1; i >= 0; i--)
      rowPoints[i] = new Point();

    //Allocate item structs
    itemCount = MAX_ROW_ITEMS;

    items = new Slot[itemCount];

    for (int i = itemCount - 1; i >= 0; i--)
      items[i] = new Slot(this);

    rowCount = MAX_ROWS;

    rows = new Row[MAX_ROWS];

    for (int i = MAX_ROWS - 1; i >= 0; i--)
      rows[i] = new Row(this);

    //Initialize items
    reset();
  }

  /**
   * Values above 8 are ignored, keeping the window inside the 8-entry arrays.
   */
  public void setVisibleRows(int rows) {
    if (rows <= 8)
      visibleRows = rows;
  }

  /**
   * Only 0 and 1 are accepted; other values leave the mode unchanged.
   */
  public void setLayoutMode(int mode) {
    if (mode < 2 && mode >= 0)
      layoutMode = mode;
  }
}
