/*
 * Static layout values shared across screens; ItemList reads topOffset for the first item and
 * replaces it on some screen heights.
 */
package unnamed;

public class Layout {

  // Y-position of the first menu item
  public static int topOffset = 60;

  public static int smallGap = 10;

  public static int mediumGap = 12;

  public static int padding = 6;

  public static int limitSmall = 220;

  public static int limitMedium = 200;

  public static int limitLarge = 458;

}
