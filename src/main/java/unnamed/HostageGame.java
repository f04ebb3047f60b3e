/*
 * Runs a shooting-gallery game in which goons and hostages appear in six slots, two rows of three,
 * and one key per slot fires the selected weapon at that slot, over four timed levels. paintScene
 * is the per-frame entry. While loading, it draws a progress bar and loads sprite sheets.
 * Otherwise drawCurrentState draws the screen for DisplayConfig.state, and updateState runs one
 * game tick through updateGame, which sleeps on the calling thread. handleKey sends menu
 * navigation to handleGameKey and sends gameplay, high-score and dialog keys to handleMenuKey.
 * resetLevel starts a new game, startStage moves to a later level, and both lay out the slots
 * through placeActors.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.GameMIDlet;

/**
 * Most state lives in instance fields that the draw methods read and the tick and key handlers
 * write. menu, menuState, menuIndex, score, showBanner, the layout arrays and the sprite arrays
 * are static, so every instance shares them.
 */
public class HostageGame extends Scene {

    /**
     * Application-wide context taken from AppContext.instance. This class uses it for sound
     * playback and for the scrolling help text.
     */
    AppContext context;
    /**
     * Menu widget held in a static field. enterScene(false) creates it and sizes it with
     * allocate(8, 4), and releaseScene(false) drops it. setMenuState, handleGameKey and
     * handleMenuSelect all assume it is non-null when they run.
     */
    public static ItemList menu;
    /**
     * Menu page that was shown before the last setMenuState call. setMenuState copies the static
     * menuState here before overwriting it.
     */
    int previousMenuState;
    DisplayConfig display;
    /**
     * Current menu page id read by the menu handlers. As set up in setMenuState, 0 is the main
     * list, 2 is the scrolling help text and 3 is a confirmation caption.
     */
    public static int menuState;
    public static int menuIndex;
    public boolean introDone;
    /**
     * Intro board that is started when key 27 is pressed in state 11. Leaving state 9 or state 12
     * with key 29 clears its active and entry fields.
     */
    IntroScene board;
    Controller controller;
    short screenWidth;
    short screenHeight;
    /**
     * Stays 0 until the bottom-row grenade animation first builds carImageB, then becomes 1, so
     * that image is created at most once. No method in this class sets it back to 0.
     */
    byte carState = 0;
    // Level and game state
    byte level;
    /**
     * Slot count, set to 6 by the constructor. laneX, laneY and every slot loop depend on it, so
     * changing it also means resizing those arrays.
     */
    byte actorCount;
    boolean blinkOn;
    /**
     * Running count of occupied slots. spawnActor adds one. updateActors subtracts one when it
     * clears a dying slot, and again when a slot's lifetime ends.
     */
    byte activeActors;
    /**
     * One Actor per slot. Slots 0 to 2 form the row that placeActors puts at its first y offset,
     * and slots 3 to 5 form the other row. This matches the 3 * laneB + laneA index in spawnActor
     * and the keys 17 to 22 in handleMenuKey.
     */
    Actor[] actors;
    /**
     * Only its visible flag is used here. When it is true, drawBanners draws the centre banner;
     * the side-column keys set it false.
     */
    Actor cursor;
    /**
     * Set when level 4's time runs out or when the shield reaches zero. It stops spawning and
     * actor updates in updateGame, blocks shooting in the key handler, and makes drawFrame paint
     * the end captions.
     */
    boolean levelEnded;
    boolean gameOver;
    public static boolean showBanner;
    /**
     * Raised by updateActors on the tick a goon fires. drawFrame then covers the screen once with
     * an 8 by 8 grid of tileImage and clears the flag.
     */
    boolean clearBlocks;
    boolean levelShown = false;
    boolean running = true;
    short spawnInterval; /* ticks between spawns (in tick units) */
    /**
     * Counts game ticks since the last spawn. spawnActor acts only after this reaches
     * spawnInterval, and then resets it to 0.
     */
    short spawnTimer;
    int spawnIndex;
    int spawnX;
    int spawnY;
    Image[] levelImages;
    Image background;
    Image tileImage;
    Image shieldImage;
    Image hitMarkImage;
    Image hudLeftImage;
    Image hudLogoImage;
    Image hudHeartImage;
    Image hudHeartLargeImage;
    Image shotGoonImage;
    Image flashImage;
    /**
     * Alternates between an even and an odd value on each bonus draw. Even draws the flash image
     * and adds one; odd subtracts one. The flash therefore shows on every other pass.
     */
    int flashFrame;
    Image bannerImage;
    Image bannerImageB;
    Image bannerMirror;
    Image bannerImageC;
    Image bannerMirrorC;
    Image bannerRedImage;
    Image overlayImage;
    Image overlayAltImage;
    Image titleImage;
    Image titleSubImage;
    Image titleFootImage;
    String[] menuItems = null;
    boolean leftBannerShown = false;
    boolean rightBannerShown = false;
    int pickedIndex = 0;
    /**
     * Becomes true when the first actor of a stage spawns. resetLevel and startStage clear it.
     */
    boolean waveActive;
    /**
     * Set to 5 on each spawn and counted down by one per tick while waveActive is true.
     */
    byte waveCooldown;
    boolean dirtyFlag;
    boolean playing;
    boolean stageDone;
    int randomLane;
    /**
     * Column 0 to 2 chosen by spawnActor. laneB, the next field, is the row, 0 or 1.
     */
    short laneA;
    short laneB;
    /**
     * Counts ticks on level 1 only. Once it passes 80, the next spawnActor call leaves its new
     * slot not alive and resets the counter. So about every 81 level-1 ticks, one spawn shows
     * nothing.
     */
    short cheatCounter;
    /**
     * Goons removed during this stage. It feeds the bonus thresholds in updateGame and the stage
     * summary text. resetLevel and startStage clear it.
     */
    short goonsShot;
    short hostagesShot;
    /**
     * Set by shootActor when a hit should leave a mark. drawFrame draws hitMarkImage and clears
     * the flag, except while grenadeMode is on.
     */
    boolean hitPending;
    boolean hitEffect;
    boolean showHitMarks = false;
    /**
     * Milliseconds that each normal game tick sleeps in updateGame. resetLevel sets it to 200, and
     * every startStage call lowers it by 15, so play speeds up from level to level.
     */
    short tickDelay;
    /**
     * Top-left of the hit mark. shootActor picks it per level and row, and drawFrame centres
     * hitMarkImage 15 pixels right of and 15 pixels below this point.
     */
    int markX;
    int markY;
    /**
     * One-frame flag set by shootActor that lets drawFrame draw the hit mark. drawFrame clears it
     * at the end of that frame.
     */
    boolean drawMarks;
    /**
     * Raised when the selected weapon's ammo reaches zero. drawFrame then flickers the overlay
     * images until updateGame sees a weapon with ammo and clears the flag.
     */
    boolean alarmOn;
    short alarmTick;
    boolean unusedFlag = false;
    short maxWeaponSlot;
    /**
     * Ammo granted per refill or weapon bonus, indexed the same way as ammo. Key 24 resets weapon
     * 0 to 6 rounds. releaseBonus adds 5 rounds to weapon 1 or 1 round to weapon 2.
     */
    byte[] ammoCosts = {6, 5, 1};
    /**
     * Rounds left for each weapon index, 0 to 2. shootActor spends one per shot, and every level
     * start sets weapon 0 back to 6.
     */
    short[] ammo = {6, 0, 0};
    /**
     * Highest weapon index the player may fire on this level: 0 on level 1, 1 on levels 2 and 3,
     * and 2 on level 4.
     */
    byte maxSelectable;
    /**
     * Index into ammo and into the damage table in shootActor. It falls back to 0 whenever its
     * ammo runs out.
     */
    int selectedWeapon;
    Image spareImage;
    Image shotImage1;
    Image shotImage2;
    Image shotDotImage;
    /**
     * While this is true, drawFrame shows the title images instead of the level. updateGame sets
     * it when a stage on levels 1 to 3 finishes, and clears it once the next level starts.
     */
    boolean nextLevelFlag;
    /**
     * Counts updateGame passes through the stage-end branch. The level advances only after this
     * exceeds levelsPerStage.
     */
    int levelCounter;
    /**
     * With the value 2, the stage-end branch must run three times, each time with a 3 second
     * sleep, before the next level starts.
     */
    public static int levelsPerStage = 2;
    Image goonImage;
    Image hostageImage;
    int sleepState = 0;
    /**
     * Full shield value. The red HUD bar in drawFrame divides by 5, which matches this value.
     */
    byte maxShield;
    /**
     * Hits the player can still take. A hostage hit costs one, and so does a goon shot once
     * ammoLeft is 0. A health bonus adds one, up to maxShield. Reaching 0 triggers the end
     * sequence in updateGame.
     */
    byte shieldLeft;
    /**
     * Buffer that absorbs goon shots: each shot takes one from here first, and shieldLeft is
     * touched only after this reaches 0. The green HUD bar divides by 4, the value of maxAmmo.
     */
    byte ammoLeft;
    byte maxAmmo;
    /**
     * Marks each hostage type 0 to 2 as on screen (1) or free (0). spawnActor uses it so the same
     * hostage type never appears in two slots at once.
     */
    byte[] hostageSlots = new byte[3];
    /**
     * The same bookkeeping for goon types. spawnActor only ever picks indices 0 to 3.
     */
    byte[] goonSlots = new byte[8];
    boolean inGame;
    boolean needRefresh;
    /**
     * When a goon finishes dying, updateActors adds goonScore if the goon's age was still below
     * its aimDelay, and hostageScore otherwise. Fast kills therefore earn 1000 points instead of
     * 500.
     */
    short goonScore;
    short hostageScore;
    public static int score;
    /**
     * Each bonus moves through two flags. updateGame sets the Due flag when a threshold is passed.
     * spawnActor then turns the next spawn into a carrier and sets the Shown flag. Shooting the
     * carrier, or a grenade, clears it through releaseBonus. The matching Level field sets the
     * next threshold.
     */
    boolean ammoBonusDue;
    boolean ammoBonusShown;
    short ammoBonusLevel;
    boolean healthBonusDue;
    boolean healthBonusShown;
    short healthBonusLevel;
    boolean weaponBonusDue;
    boolean weaponBonusShown;
    short weaponBonusLevel;
    /**
     * Weapon index that the pending weapon bonus refills, 1 or 2, picked in spawnActor.
     */
    short bonusKind;
    boolean resultShown;
    boolean stageEndDone;
    /**
     * Step of the game-over sequence in updateGame, from 0 to 2. drawFrame tiles the screen only
     * at 0 and shows the score caption only once the value passes 1.
     */
    short endCountdown;
    byte stageResult;
    Image carImage;
    Image carImageB;
    boolean carFlagA;
    boolean carFlagB;
    /**
     * Set when level 4's time runs out. It lets key 21 end the game, makes drawFrame skip the tile
     * grid, and shows the score caption without waiting for endCountdown.
     */
    boolean finalStage;
    int blinkCounter;
    short initialOffset = -101;
    /**
     * A grenade throw is in progress. updateGame advances grenadeStep over three 250 ms ticks and
     * then hands over to shotsNeeded.
     */
    boolean grenadeMode;
    short grenadeStep;
    /**
     * Second grenade phase. animStep runs from 1 to 4, and at step 3 hostageGroup clears the
     * chosen row.
     */
    boolean shotsNeeded;
    boolean resumeFlag = true;
    byte animStep;
    /**
     * Key slot of the grenade, 0 to 5. Below 3 the blast clears slots 0 to 2; from 3 up it clears
     * slots 3 to 5.
     */
    byte grenadeKind;
    short grenadeDir;
    Random random = new Random();
    /**
     * Slot positions written by placeActors and copied into each actor's x and y.
     */
    int laneX[] = new int[6];
    int laneY[] = new int[6];
    byte slotXIndex;
    byte sfxFlag;
    boolean spareFlag;
    byte dropState;
    byte dropState2;
    private final byte hostageLimit = 5;
    boolean paused = false;
    short idleTicks;
    boolean roundFlag;
    String separator = " ";
    Vector messages = new Vector(1, 1);
    Vector messagesB = new Vector(1, 1);
    int counterA = 0;
    int counterB = 0;
    int counterC = 0;
    int counterD = 0;
    int counterE = 8;
    int counterF = 0;
    int counterG = 8;
    int counterH = 0;
    int panelY = 175;
    int panelHeight = 230;
    int lineSpacing = 12;
    String textA = "";
    String textB = "";
    String textC = "";
    int loadProgress;
    /**
     * Debug level selector. In debug builds it picks the starting level and the background that
     * drawCurrentState loads, and key 10 raises it. resetLevel puts it back to 1.
     */
    public int cheatLevel = 1;
    public static int sceneOffset = 0;
    public static int cameraSpeed = 0x78;
    public static int cameraLimit = 50;
    /**
     * Nine anchor points that computeLayout refills on every drawCounters call.
     */
    public static int xPositions[] = new int[9];
    public static int yPositions[] = new int[9];
    /**
     * Set through setSpecialMode. drawCounters draws the extra sprite only when this is 4 or 8.
     */
    public static int bossState;
    public static int bossSprite;
    public static int bossDelay = 10;
    public static int bossLimit = 50;
    /**
     * Sprite sheets loaded once during loading. spritesB holds a withAlpha(0xff) copy of each
     * entry. releaseSprites(4) drops spritesA but keeps spritesB.
     */
    public static SpriteSheet spritesA[];
    public static SpriteSheet spritesB[];

    /**
     * Builds the scene in a fixed order. The cursor and the levelImages array must exist before
     * resetLevel runs, because resetLevel writes cursor.visible and placeActors reads
     * levelImages[0].
     */
    public HostageGame() {
        display = getDisplay();

        Config.ready = true;

        DisplayConfig.state = 4;
        context = AppContext.instance;
        board = new IntroScene(display);
        // Zeroes both play timers for a fresh session.
        resetPlayTimers();
        controller = new Controller(this);
        actorCount = 6;
        playing = true;
        // resetLevel replaces this with 200 at the end of the constructor.
        tickDelay = 500;
        maxShield = 5;
        maxAmmo = 4;
        ammoBonusLevel = 1;
        healthBonusLevel = 1;
        weaponBonusLevel = 1;
        stageResult = 0;
        resumeFlag = true;

        slotXIndex = 0;
        sfxFlag = 0;
        spareFlag = false;
        dropState = 6;
        dropState2 = 2;
        paused = false;
        maxWeaponSlot = 3;

        // cheatLevel still holds its initial value 1 here, so debug builds also start on level 1.
        if (DisplayConfig.debug) {
            switch (cheatLevel) {
                case 1:
                    level = 1;
                    break;
                case 2:
                    level = 2;
                    break;

                case 3:
                    level = 3;
                    break;

                case 4:
                    level = 4;
                    break;

            }
        } else {
            level = 1;
        }
        idleTicks = 0;
        cursor = new Actor(this);

        screenWidth = DisplayConfig.width;
        screenHeight = DisplayConfig.height;

        // One background slot per level, indexed by level - 1.
        levelImages = new Image[4];

        paused = false;
        actors = new Actor[actorCount];
        for (byte k = 0; k < actorCount; k++) {
            actors[k] = new Actor(k);
            // laneX and laneY still hold zeros at this point. resetLevel, below, runs placeActors
            // and moves every actor to its slot.
            actors[k].x = laneX[k];
            actors[k].y = laneY[k];
        }
        resetLevel();
    }

    /**
     * Static, so it can be called without an instance. It clears both the total play time and the
     * session time.
     */
    public static void resetPlayTimers() {
        DisplayConfig.playTime = 0L;
        DisplayConfig.sessionTime = 0L;
    }

    /**
     * Clears only the session timer and keeps playTime. handleMenuKey calls it when leaving from
     * state 17.
     */
    public void resetPlayTimer() {
        DisplayConfig.sessionTime = 0L;
    }

    /**
     * Loads assets by a type code. Type 2 reloads the menu assets; type 4 with param 5 loads the
     * sprite sheets. paintScene calls this with type 4 and the current loadStep on every loading
     * frame, so the sheets load when the bar reaches step 5. The null check stops them from
     * loading twice.
     */
    public void handleEvent(int param, int type) {
        switch (type) {
            case 2:
                menu.loadAssets();
                break;
            case 4:
                if (param == 5) {
                    if (spritesA == null) {
                        spritesA = Assets.loadSprites(0x7000);
                        spritesB = new SpriteSheet[spritesA.length];
                        // Gives spritesB one withAlpha(0xff) copy per sheet, in the same order, so
                        // indices in the two arrays match.
                        for (int i = 0; i < spritesA.length; i++) {
                            spritesB[i] = spritesA[i].withAlpha(0xff);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads each gameplay image only when it is missing. drawCurrentState calls this on every
     * frame, so after the first load it only runs null checks. All loads share one try block, so
     * an exception from one getImage leaves that image and every later image null until the next
     * call retries them.
     */
    public void loadLevelImages() {
        try {
            if (goonImage == null)
                goonImage = Assets.getImage(0x3000);

            if (hostageImage == null)
                hostageImage = Assets.getImage(0x3800);

            if (hitMarkImage == null) {
                hitMarkImage = Assets.getImage(0x3404);
            }
            if (tileImage == null) {
                tileImage = Assets.getImage(0x2800);

            }
            if (shotImage1 == null) {
                shotImage1 = Assets.getImage(0x5001);
            }

            if (shotImage2 == null) {
                shotImage2 = Assets.getImage(0x4001);
            }
            // shotDotImage is loaded only while shieldImage is null.
            if (shieldImage == null && shotDotImage == null) {
                shotDotImage = Assets.getImage(0x3001);
            }
            if (hudLogoImage == null) {
                hudLogoImage = Assets.getImage(0x3402);
            }

            if (shotGoonImage == null) {
                shotGoonImage = Assets.getImage(0x3401);
            }
            if (flashImage == null) {
                flashImage = Assets.getImage(0x3802);
            }

            if (hudLeftImage == null) {
                hudLeftImage = Assets.getImage(0x3405);
            }

            if (hudHeartImage == null) {
                hudHeartImage = Assets.getImage(0x2801);
            }

            if (hudHeartLargeImage == null) {
                hudHeartLargeImage = Assets.getImage(0x2c00);
            }

            if (bannerImage == null) {
                bannerImage = Assets.getImage(0x5401);
            }

            if (bannerImageB == null) {
                bannerImageB = Assets.getImage(0x5402);
            }

            if (bannerImageC == null) {
                bannerImageC = Assets.getImage(0x5403);
            }

            if (bannerRedImage == null) {
                bannerRedImage = Assets.getImage(0x5404);
            }
            if (overlayImage == null) {
                overlayImage = Assets.getImage(0x4c00);
            }
            if (overlayAltImage == null) {
                overlayAltImage = Assets.getImage(0x4c01);
            }

        } catch (Exception exception) {
            System.out.println(exception);
        }

    }

    /**
     * Drops the references to the gameplay images so their memory can be reclaimed; the next
     * loadLevelImages call reloads them. It is called before title screens, on stage changes and
     * when leaving the scene.
     */
    public void releaseLevelImages() {
        try {
            if (goonImage != null) {
                goonImage = null;
            }
            if (hostageImage != null) {
                hostageImage = null;
            }

            if (hitMarkImage != null) {
                hitMarkImage = null;
            }

            if (tileImage != null) {
                tileImage = null;
            }


            if (spareImage != null) {
                spareImage = null;
            }

            if (shotImage1 != null) {
                shotImage1 = null;
            }

            if (shotImage2 != null) {
                shotImage2 = null;
            }

            if (shieldImage != null) {
                shieldImage = null;
            }

            if (shotDotImage != null) {
                shotDotImage = null;
            }
            if (hudLogoImage != null) {
                hudLogoImage = null;
            }

            if (shotGoonImage != null) {

                shotGoonImage = null;
            }

            if (flashImage != null) {

                flashImage = null;
            }

            if (hudLeftImage != null) {
                hudLeftImage = null;
            }

            if (hudHeartImage != null) {
                hudHeartImage = null;
            }

            if (hudHeartLargeImage != null) {
                hudHeartLargeImage = null;
            }


            if (bannerImage != null) {
                bannerImage = null;
            }

            if (bannerImageB != null) {
                bannerImageB = null;
            }

            if (bannerImageC != null) {
                bannerImageC = null;
            }
            if (bannerRedImage != null) {
                bannerRedImage = null;
            }
            if (overlayImage != null) {
                overlayImage = null;
            }
            if (overlayAltImage != null) {
                overlayAltImage = null;
            }
        } catch (Exception exception2) {
            System.out.println(exception2);
        }
    }

    /**
     * Because levelImages is indexed by level - 1, this image serves level 1. It is loaded only if
     * missing, and placeActors also relies on it for every level's vertical centring.
     */
    public void loadBackground1() {
        try {
            if (levelImages[0] == null) {
                levelImages[0] = Assets.getImage(0x3803);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }

    }

    /**
     * Unlike the releases for levels 3 and 4, this also clears background.
     */
    public void releaseBackground1() {
        try {
            levelImages[0] = null;
            background = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Image for level 2. drawLevel2 calls this on every frame, and the null check makes repeat
     * calls cheap.
     */
    public void loadBackground2() {
        try {
            if (levelImages[1] == null) {
                levelImages[1] = Assets.getImage(0x3804);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }

    }

    public void releaseBackground2() {
        try {
            levelImages[1] = null;
            background = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Image for level 3, loaded lazily from drawLevel3 in the same way.
     */
    public void loadBackground3() {
        try {
            if (levelImages[2] == null) {
                levelImages[2] = Assets.getImage(0x3805);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }

    }

    public void releaseBackground3() {
        try {
            levelImages[2] = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Image for level 4, stored at index 3.
     */
    public void loadBackground4() {
        try {
            if (levelImages[3] == null) {
                levelImages[3] = Assets.getImage(0x4000);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }

    }

    public void releaseBackground4() {
        try {
            levelImages[3] = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Fills laneX and laneY for slots 0 to 5 of one level. The base offset i centres a layout 320
     * pixels high: 40 on a 400-pixel screen, 0 on a 320-pixel screen. Each y also adds half the
     * gap between the screen height and levelImages[0]'s height, so background 1 is loaded first
     * for every level. Example for level 1, with a 320-pixel screen and image: top-row slots get y
     * 42 and bottom-row slots y 175. Other stageLevel values leave both arrays unchanged.
     */
    public void placeActors(byte stageLevel) {
        loadBackground1();
        int i = DisplayConfig.height - 320 >> 1;
        if (stageLevel == 1) {
            int i0 = i + 42;
            int i1 = i + 175;

            int i2 = 24;
            int i3 = 102;
            int i4 = 180;
            // x positions for slots 0 to 5. The fifth slot sits 3 pixels to the right of the
            // second, although both share a column.
            int[] j = {i2,
                    i3,
                    i4,
                    i2,
                    i3 + 3,
                    i4};

            // Both rows share the same image-centring term; only the row offset differs.
            int k[] = {(DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0,
                    (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0,
                    (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0,
                    (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1,
                    (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1,
                    (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1};
            // Copies only actorCount entries; the two position arrays here and the lane arrays all
            // hold six.
            for (byte b = 0; b < actorCount; b++) {
                laneX[b] = j[b];
                laneY[b] = k[b];
            }
        } else if (stageLevel == 2) {
            int i0 = i + 33;
            int i1 = i + 169;

            int i2 = 26;
            int i3 = 104;
            int i4 = 182;

            int i5 = 55;
            int i6 = 133;
            int i7 = 165;

            int j[] = {i2, i3, i4, i5, i6, i7};

            // Slot 3 sits 5 pixels above the rest of its row.
            int k[] = {(DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1 - 5, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1};
            for (byte b = 0; b < actorCount; b++) {
                laneX[b] = j[b];
                laneY[b] = k[b];
            }
        } else if (stageLevel == 3) {
            int i0 = i + 79;
            int i1 = i + 114;

            int i2 = 58;
            int i3 = 133;
            int i4 = 166;

            int i5 = 19;
            int i6 = 103;
            int i7 = 188;

            int j[] = {i2, i3, i4, i5, i6, i7};

            // Slot 2 sits 5 pixels above the other two slots in its row.
            int k[] = {(DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0 - 5, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1};
            for (byte b = 0; b < actorCount; b++) {
                laneX[b] = j[b];
                laneY[b] = k[b];
            }

        } else if (stageLevel == 4) {
            int i0 = i + 67;
            int i1 = i + 140;

            int i2 = 21;
            int i3 = 106;
            int i4 = 175;


            int i5 = 14;
            int i6 = 99;
            int i7 = 178;

            int j[] = {i2, i3, i4, i5, i6, i7};

            // The whole first row is shifted up 3 pixels, and the last two slots of the second row
            // are shifted up 1 pixel.
            int k[] = {(DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0 - 3, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0 - 3, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i0 - 3, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1 - 1, (DisplayConfig.height - levelImages[0].getHeight() >> 1) + i1 - 1};
            for (byte b = 0; b < actorCount; b++) {
                laneX[b] = j[b];
                laneY[b] = k[b];
            }

        }
    }

    /**
     * Returns a value from 0 to maxExclusive - 1. The unsigned shift clears the sign bit, so the
     * modulo never goes negative. For maxExclusive 3 the result is 0, 1 or 2; an argument of 0
     * would throw ArithmeticException.
     */
    private byte randomByte(int maxExclusive) {
        return (byte) ((random.nextInt() >>> 1) % maxExclusive);
    }

    /**
     * Full new-game reset. It restores level 1, a full shield and full ammoLeft, zero score and
     * counters, a 200 ms tick and a spawn interval of 9. It also re-places every actor and frees
     * backgrounds 2 to 4. Unlike startStage, it also clears score, the level-end flags and the
     * tick-speed changes.
     */
    public void resetLevel() {

        releaseBackground2();
        releaseBackground3();
        releaseBackground4();
        // Set before the debug switch below, so that switch always picks level 1 here.
        cheatLevel = 1;
        cursor.visible = true;
        leftBannerShown = false;
        rightBannerShown = false;
        nextLevelFlag = false;
        levelCounter = 0;
        roundFlag = false;
        shieldLeft = maxShield;
        resultShown = false;
        endCountdown = 0;
        if (DisplayConfig.debug) {
            switch (cheatLevel) {
                case 1:
                    level = 1;
                    break;
                case 2:
                    level = 2;
                    break;

                case 3:
                    level = 3;
                    break;

                case 4:
                    level = 4;
                    break;

            }
        } else {
            level = 1;
        }
        stageEndDone = false;
        resumeFlag = true;
        needRefresh = true;
        finalStage = false;
        tickDelay = 200;
        idleTicks = 0;
        // Must run before the actor loop, so that laneX and laneY hold this level's positions when
        // they are copied.
        placeActors(level);
        for (byte b = 0; b < actorCount; b++) {
            actors[b].init();
            actors[b].x = laneX[b];
            actors[b].y = laneY[b];
        }
        for (byte b = 0; b < hostageSlots.length; b++) {
            hostageSlots[b] = 0;
        }
        for (byte b = 0; b < goonSlots.length; b++) {
            goonSlots[b] = 0;
        }
        ammo[0] = 6;
        selectedWeapon = 0;
        randomLane = randomByte(3);
        laneA = 0;
        laneB = 0;
        // Weapons above maxSelectable cannot be fired, so level 1 is limited to the basic weapon.
        if (level == 1) {
            maxSelectable = 0;
        } else if (level == 2) {
            maxSelectable = 1;
        } else if (level == 3) {
            maxSelectable = 1;
        } else if (level == 4) {
            maxSelectable = 2;
        }
        goonsShot = 0;
        hostagesShot = 0;
        score = 0;
        spawnIndex = 0;
        waveActive = false;
        spawnTimer = 0;
        // Nine ticks between spawns on level 1. startStage lowers this to 8, 7 and 5 for levels 2,
        // 3 and 4.
        spawnInterval = 9;
        blinkOn = true;
        levelEnded = false;
        stageDone = false;
        gameOver = false;
        selectedWeapon = 0;
        ammoLeft = maxAmmo;
        ammoBonusShown = false;
        healthBonusShown = false;
        weaponBonusShown = false;
        goonScore = 1000;
        hostageScore = 500;
        alarmOn = false;
        alarmTick = 0;
        goonsShot = 0;
        clearBlocks = false;
        grenadeMode = false;
        shotsNeeded = false;
        carFlagA = false;
        carFlagB = false;
        weaponBonusLevel = 1;
        ammoBonusLevel = 1;
        healthBonusLevel = 1;
        ammoBonusDue = false;
        healthBonusDue = false;
        weaponBonusDue = false;
    }

    /**
     * Draws level 1: the background, the banners, then each slot's actor, bonus pickup and aim
     * dot. Actor sheets are horizontal strips. Each sprite is drawn shifted left by frameWidth
     * times its type plus an offset, inside a clip the size of one frame. The clip is widened back
     * to the whole screen after each actor.
     */
    void drawLevel1(Graphics graphics) {
        if (levelImages[level - 1] != null) {
            graphics.drawImage(levelImages[level - 1], DisplayConfig.width / 2, DisplayConfig.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        drawBanners(graphics);

        for (byte b = 0; b < actorCount; b++) {
            if (actors[b].active && actors[b].alive) {
                if (actors[b].kind == 1) {
                    // First-row slots show the upper half of the frame at the slot position.
                    // Second-row slots, in the last branch, are drawn 16 pixels higher with the
                    // same clip height.
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else if (b == Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2 - 10);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y - 16, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y - 16, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else if (actors[b].kind == 0) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else if (b == Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2 - 10);
                        graphics.drawImage(hostageImage, ((actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset) - Actor.smallWidth, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y - 13 - 3, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y - 13 - 3, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                // drawBanners has already run this frame, so clearing showHitMarks here limits the
                // red banner highlight to the frame of the shot.
                if (drawMarks) {
                    if (hitPending && hitEffect) {
                        hitEffect = false;
                    }
                    showHitMarks = false;
                }
            }
            if (actors[b].exited) {
            }
            // A bonus carrier is not alive, so it is drawn here rather than in the actor block:
            // the flash image on alternating passes, then the pickup icon over the slot.
            if (actors[b].ammoBonus && ammoBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 12, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotImage1, actors[b].x + 17, actors[b].y + 12, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (actors[b].healthBonus && healthBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 6, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotGoonImage, actors[b].x + 17, actors[b].y + 6, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Aim dot for an armed, alive goon from one tick before it fires. updateActors first
            // adds one to aimTicks and fires once aimTicks reaches aimDelay, so aimTicks ==
            // aimDelay - 1 means the shot comes on the next tick.
            if (actors[b].armed && actors[b].aimTicks >= actors[b].aimDelay - 1 && actors[b].kind == 1
                    && actors[b].shots <= 0 && actors[b].alive) {
                System.out.println("level : " + level);

                if (b <= Actor.slotCount / 2 - 1) {
                    graphics.drawImage(shotDotImage, actors[b].x + Actor.frameWidth - 8, actors[b].y + 11, Graphics.HCENTER | Graphics.VCENTER);
                } else if (b != Actor.slotCount - 1) {
                    graphics.drawImage(shotDotImage, actors[b].x + Actor.frameWidth - 10, actors[b].y + 15, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(shotDotImage, actors[b].x - 2, (actors[b].y + 15) - 20, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Level 2 version of drawLevel1, with offsets for its background. First-row actors are drawn
     * 12 pixels lower. Second-row actors are clipped to half a frame width; the last slot shows
     * the left half of its frame and the others the right half.
     */
    void drawLevel2(Graphics graphics) {
        // Loads the image lazily and assumes level is 2, because the image is read from
        // levelImages[level - 1].
        loadBackground2();
        graphics.drawImage(levelImages[level - 1], DisplayConfig.width / 2, DisplayConfig.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        drawBanners(graphics);
        for (byte b = 0; b < actorCount; b++) {
            if (actors[b].active && actors[b].alive) {
                if (actors[b].kind == 1) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y + 12, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y + 12, Graphics.TOP | Graphics.LEFT);
                    } else if (b != Actor.slotCount - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight);
                        graphics.drawImage(goonImage, ((actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset) - Actor.frameWidth / 2, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else if (actors[b].kind == 0) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y + 12, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y + 12, Graphics.TOP | Graphics.LEFT);
                    } else if (b != Actor.slotCount - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight + 10);
                        graphics.drawImage(hostageImage, ((actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset) - Actor.frameWidth / 2, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight + 10);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                if (drawMarks) {
                    if (hitEffect) {
                        hitEffect = false;
                    }
                    showHitMarks = false;
                }
            }
            if (actors[b].exited) {
            }
            if (actors[b].ammoBonus && ammoBonusShown) {
                if (flashFrame % 2 == 0) {
                    // The last slot draws its bonus flash and icon 10 pixels further left than the
                    // other slots.
                    if (b != Actor.slotCount - 1) {
                        graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(flashImage, actors[b].x + 8, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                if (b != Actor.slotCount - 1) {
                    graphics.drawImage(shotImage1, actors[b].x + 17, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(shotImage1, actors[b].x + 8, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (actors[b].healthBonus && healthBonusShown) {
                if (flashFrame % 2 == 0) {
                    if (b != Actor.slotCount - 1) {
                        graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(flashImage, actors[b].x + 8, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                if (b != Actor.slotCount - 1) {
                    graphics.drawImage(shotGoonImage, actors[b].x + 17, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(shotGoonImage, actors[b].x + 8, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (actors[b].armed && actors[b].aimTicks >= actors[b].aimDelay - 1 && actors[b].kind == 1
                    && actors[b].shots <= 0) {
                System.out.println("level : " + level);
                if (actors[b].alive) {
                    System.out.println("level : " + level);

                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.drawImage(shotDotImage, (actors[b].x + Actor.frameWidth - 8), (actors[b].y + 11) + 10, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (b != Actor.slotCount - 1) {
                        graphics.drawImage(shotDotImage, actors[b].x + Actor.frameWidth / 2 - 10, actors[b].y + 15, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(shotDotImage, actors[b].x - 2, actors[b].y + 15, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    /**
     * Level 3 version. In the first row, slots before the row's last slot show the right half of
     * their frame, moved 3 pixels left and 7 up. The row's last slot shows the left half at the
     * slot position. Second-row actors use the small frame size, 20 pixels lower.
     */
    void drawLevel3(Graphics graphics) {
        loadBackground3();
        graphics.drawImage(levelImages[level - 1], DisplayConfig.width / 2, DisplayConfig.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        drawBanners(graphics);

        for (byte b = 0; b < actorCount; b++) {
            if (actors[b].active && actors[b].alive) {
                if (actors[b].kind == 1) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        if (b != Actor.slotCount / 2 - 1) {
                            graphics.setClip(actors[b].x - 3, actors[b].y - 7, Actor.frameWidth / 2, Actor.frameHeight);
                            graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset - Actor.frameWidth / 2 - 3, actors[b].y - 7, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight);
                            graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y + 20, Actor.smallWidth, Actor.smallHeight / 2);
                        graphics.drawImage(goonImage, actors[b].x - Actor.smallWidth * actors[b].goonType, actors[b].y + 20, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else if (actors[b].kind == 0) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        if (b != Actor.slotCount / 2 - 1) {
                            graphics.setClip(actors[b].x - 3, actors[b].y - 7, Actor.frameWidth / 2, Actor.frameHeight);
                            graphics.drawImage(hostageImage, ((actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset - Actor.frameWidth / 2) - 3, actors[b].y - 7, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth / 2, Actor.frameHeight);
                            graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y + 20, Actor.smallWidth, Actor.smallHeight / 2);
                        graphics.drawImage(hostageImage, actors[b].x - Actor.smallWidth * actors[b].hostageType, actors[b].y + 20, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                if (drawMarks) {
                    if (hitPending && hitEffect) {
                        hitEffect = false;
                    }
                    showHitMarks = false;
                }
            }
            if (actors[b].ammoBonus && ammoBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotImage1, actors[b].x + 17, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (actors[b].healthBonus && healthBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 16, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotGoonImage, actors[b].x + 17, actors[b].y + 16, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Aim dot positions follow the same row and slot split as the sprites above, so the
            // dot lands on each drawn goon.
            if (actors[b].armed && actors[b].aimTicks >= actors[b].aimDelay - 1 && actors[b].kind == 1
                    && actors[b].shots <= 0 && actors[b].alive) {
                if (b <= Actor.slotCount / 2 - 1) {
                    if (b == Actor.slotCount / 2 - 1) {
                        graphics.drawImage(shotDotImage, actors[b].x + 2, actors[b].y + 12, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(shotDotImage, (actors[b].x + Actor.frameWidth / 2) - 2, actors[b].y + 12, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (b != Actor.slotCount - 1) {
                    graphics.drawImage(shotDotImage, (actors[b].x + Actor.smallWidth) - 2, actors[b].y + 17, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(shotDotImage, actors[b].x + 3, (actors[b].y + 15) + 20, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Level 4 version. The first row is drawn as on level 1. Second-row actors use the small frame
     * size: slot slotCount / 2 at the slot's y, the others 2 pixels lower. A hostage in slot
     * slotCount / 2 is shifted a further small frame width left.
     */
    void drawLevel4(Graphics graphics) {
        loadBackground4();
        graphics.drawImage(levelImages[level - 1], DisplayConfig.width / 2, DisplayConfig.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        drawBanners(graphics);

        for (byte b = 0; b < actorCount; b++) {
            if (actors[b].active && actors[b].alive) {
                if (actors[b].kind == 1) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(goonImage, (actors[b].x - Actor.frameWidth * actors[b].goonType) - Actor.goonOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else if (b == Actor.slotCount / 2) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.smallWidth, Actor.smallHeight / 2);
                        graphics.drawImage(goonImage, actors[b].x - Actor.smallWidth * actors[b].goonType, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y + 2, Actor.smallWidth, Actor.smallHeight / 2);
                        graphics.drawImage(goonImage, actors[b].x - Actor.smallWidth * actors[b].goonType, actors[b].y + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else if (actors[b].kind == 0) {
                    if (b <= Actor.slotCount / 2 - 1) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.frameHeight / 2);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.frameWidth * actors[b].hostageType) - Actor.hostageOffset, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else if (b == Actor.slotCount / 2) {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.frameWidth, Actor.smallHeight / 2);
                        graphics.drawImage(hostageImage, (actors[b].x - Actor.smallWidth * actors[b].hostageType) - Actor.smallWidth, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setClip(actors[b].x, actors[b].y, Actor.smallWidth, Actor.smallHeight / 2);
                        graphics.drawImage(hostageImage, actors[b].x - Actor.smallWidth * actors[b].hostageType, actors[b].y, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                if (drawMarks) {
                    if (hitPending && hitEffect) {
                        hitEffect = false;
                    }
                    showHitMarks = false;
                }
            }
            if (actors[b].ammoBonus && ammoBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotImage1, actors[b].x + 17, actors[b].y + 14, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (actors[b].healthBonus && healthBonusShown) {
                if (flashFrame % 2 == 0) {
                    graphics.drawImage(flashImage, actors[b].x + 18, actors[b].y + 16, Graphics.HCENTER | Graphics.VCENTER);
                    flashFrame++;
                } else if (flashFrame % 2 != 0) {
                    System.out.println("ss");
                    flashFrame--;
                }
                graphics.drawImage(shotGoonImage, actors[b].x + 17, actors[b].y + 16, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (actors[b].armed && actors[b].aimTicks >= actors[b].aimDelay - 1 && actors[b].kind == 1
                    && actors[b].shots <= 0 && actors[b].alive) {
                if (b <= Actor.slotCount / 2 - 1) {
                    graphics.drawImage(shotDotImage, actors[b].x + Actor.frameWidth, actors[b].y + 12, Graphics.HCENTER | Graphics.VCENTER);
                } else if (b != Actor.slotCount - 1) {
                    graphics.drawImage(shotDotImage, actors[b].x + Actor.smallWidth - 2, actors[b].y + 17, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(shotDotImage, actors[b].x + 3, actors[b].y + 20, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Fires the selected weapon at slot col, which runs from 1 to 6 (index col - 1). It plays the
     * shot sound, places the hit mark for the level's layout, then resolves the hit. A shown ammo
     * or health pickup is collected. A goon loses damageValues[selectedWeapon] health. A hostage
     * dies at once, costing one shield and 500 points. Every call spends one round, so callers
     * check that the weapon has ammo first.
     */
    private void shootActor(int col) {
        int index = col - 1;
        context.playSound(2);
        showHitMarks = true;
        // Damage per weapon. A type 3 goon has 3 health, so it takes three basic shots, two shots
        // from weapon 1, or one from weapon 2.
        byte[] damageValues = new byte[]{1, 2, 9};
        drawMarks = true;

        // Hit-mark offsets per level. On level 1 the mark for the second row is raised 20 pixels,
        // close to the 16-pixel lift those sprites get in drawLevel1.
        if (level == 1) {
            if (index <= Actor.slotCount / 2 - 1) {
                markX = laneX[index];
                markY = laneY[index];
            } else {
                markX = laneX[index];
                markY = laneY[index] - 20;
            }
        }
        if (level == 2) {
            if (index <= Actor.slotCount / 2 - 1) {
                markX = laneX[index];
                markY = laneY[index] + 6;
            } else if (index != Actor.slotCount - 1) {
                // On level 2, second-row slots other than the last place the mark 15 pixels to the
                // left, over the half-width sprite.
                markX = laneX[index] - 15;
                markY = laneY[index];
            } else {
                markX = laneX[index];
                markY = laneY[index];
            }
        }

        if (level == 3) {
            if (index <= Actor.slotCount / 2 - 1) {
                if (index != Actor.slotCount / 2 - 1) {
                    markX = laneX[index] - 10;
                    markY = laneY[index];
                } else {
                    markX = laneX[index];
                    markY = laneY[index] + 6;
                }
            } else {
                markX = laneX[index];
                markY = laneY[index] + 20;
            }
        }

        if (level == 4) {
            if (index <= Actor.slotCount / 2 - 1) {
                markX = laneX[index];
                markY = laneY[index];
            } else {
                markX = laneX[index] + 5;
                markY = laneY[index] + 5;
            }
        }
        needRefresh = false;
        // Starts the one-tick flash on the slot when ammo remains. The updateActors call below
        // moves flashTicks to 1, and the next game tick clears the flash.
        if (ammo[selectedWeapon] <= 0) {
            selectedWeapon = 0;
        } else if (ammo[selectedWeapon] > 0) {
            actors[index].flashing = true;
            actors[index].flashTicks = 0;
        }
        // Pickup carriers are not alive. Shooting one pays out through releaseBonus and drops the
        // shown flag, so another bonus of that kind can be scheduled.
        if (actors[index].ammoBonus && ammoBonusShown) {
            hitPending = true;
            actors[index].alive = false;
            releaseBonus((byte) index);
            actors[index].ammoBonus = false;
            ammoBonusShown = false;
        } else if (actors[index].healthBonus && healthBonusShown) {
            hitPending = true;
            actors[index].alive = false;
            releaseBonus((byte) index);
            actors[index].healthBonus = false;
            healthBonusShown = false;
        } else if (actors[index].active) {
            if ((selectedWeapon != 3) && actors[index].kind == 1) {
                actors[index].health -= damageValues[selectedWeapon];
                actors[index].hit = true;
                actors[index].aimTicks = 0;
                // Marks the goon killed and frees its type. updateActors, called below, turns
                // killed into dying at once, and the next game tick scores the goon.
                if ((actors[index].health <= 0) && actors[index].alive) {
                    actors[index].killed = true;
                    goonSlots[actors[index].goonType] = 0;
                }
                if (actors[index].alive) {
                    hitPending = true;
                    hitEffect = false;

                    if (actors[index].killed) {
                        actors[index].alive = false;
                    }
                }
            } else if ((selectedWeapon != 3) && actors[index].kind == 0 && actors[index].alive) {
                // A hostage dies in one hit whatever the weapon. The 500-point penalty applies
                // only while the score can cover it, so this never pushes the score below zero.
                actors[index].health--;
                actors[index].hostageHit = true;
                actors[index].killed = true;
                hostagesShot++;
                hostageSlots[actors[index].hostageType] = 0;
                actors[index].alive = false;
                hitEffect = false;

                shieldLeft--;
                if (score >= 500) {
                    score -= 500;
                }
            }
            // Any active slot that has ended up not alive releases whatever pickup it carries; a
            // weapon bonus carrier pays out here.
            if (selectedWeapon != 3 && actors[index].active && !actors[index].alive) {
                releaseBonus((byte) index);
            }
            dirtyFlag = true;
            // Runs one extra actor tick at once. This advances the age and aim counters of every
            // active slot and moves a fresh kill into its dying state.
            updateActors();
        }
        ammo[selectedWeapon]--;
        // An emptied weapon raises the alarm overlay until a refill or a weapon with ammo clears
        // it.
        if (ammo[selectedWeapon] == 0) {
            alarmOn = true;
        }
    }

    /**
     * Draws the three aiming banners along the bottom edge. The mirrored copies of the side images
     * are built once, on first use, with TRANS_MIRROR. cursor.visible draws the centre banner, and
     * leftBannerShown and rightBannerShown draw the side ones. showHitMarks adds the highlight
     * image above whichever banner is shown, for the frame of the shot.
     */
    public void drawBanners(Graphics g) {

        if (bannerMirror == null) {
            bannerMirror = Image.createImage(bannerImageB, 0, 0,
                    bannerImageB.getWidth(), bannerImageB.getHeight(), Sprite.TRANS_MIRROR);
        }

        if (bannerMirrorC == null) {
            bannerMirrorC = Image.createImage(bannerImageC, 0, 0,
                    bannerImageC.getWidth(), bannerImageC.getHeight(), Sprite.TRANS_MIRROR);
        }

        if (cursor.visible) {
            // The banner is placed so two thirds of its height stays on screen, at y =
            // screenHeight - h + h / 3. For a 30-pixel banner on a 320-pixel screen that gives
            // 300.
            g.drawImage(bannerImage, (screenWidth / 2) - bannerImage.getWidth() / 2, (screenHeight - bannerImage.getHeight()) + bannerImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
            if (showHitMarks) {
                g.drawImage(bannerRedImage, (screenWidth / 2) - bannerRedImage.getWidth() / 2, ((screenHeight - bannerImage.getHeight()) - 1) + bannerImage.getHeight() / 3, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (leftBannerShown) {
            if (showHitMarks) {
                g.drawImage(bannerImageC, ((screenWidth / 2) - bannerImage.getWidth()) - bannerImageC.getWidth() / 2, (screenHeight - bannerImageB.getWidth()) - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The side banners are positioned vertically by bannerImageB's width, so they sit that
            // many pixels above the bottom edge.
            g.drawImage(bannerImageB, (screenWidth / 2) - bannerImage.getWidth() / 2, screenHeight - bannerImageB.getWidth(), Graphics.TOP | Graphics.LEFT);
        }

        if (rightBannerShown) {
            if (showHitMarks) {
                g.drawImage(bannerMirrorC, ((screenWidth / 2) + bannerImage.getWidth()) - bannerImageC.getWidth() / 2, (screenHeight - bannerImageB.getWidth()) - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The right banner is anchored by its right edge at centre + half the centre banner
            // width, mirroring the left one.
            g.drawImage(bannerMirror, (screenWidth / 2) + bannerImage.getWidth() / 2, screenHeight - bannerImageB.getWidth(), Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Frees backgrounds 1 to 3 and the gameplay images, then draws the three title images: one
     * centred, one near the top and one 25 pixels above the bottom. The next level frame reloads
     * whatever it needs.
     */
    public void drawTitle(Graphics g) {
        releaseBackground1();
        releaseBackground2();
        releaseBackground3();
        releaseLevelImages();

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(titleSubImage, screenWidth / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(titleFootImage, screenWidth / 2, screenHeight - 25, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Paints one game frame. While nextLevelFlag is set, it shows the title screen instead.
     * Otherwise it draws the level, the corner sprites, the one-frame effects (tile grid and hit
     * mark), the alarm overlay, the end and stage-summary captions, the HUD, and an intro caption
     * during a level's first 15 ticks. Each caption follows the same steps: wrap a string, compute
     * captionHeight and a centred captionY, fill a panel, draw the text.
     */
    public void drawFrame(Graphics g) {
        int tilePositionX = 0;
        int tilePositionY = 0;
        int bar2Width = 18;

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The three title images are fetched again on every title frame, and the first level frame
        // below drops them.
        if (nextLevelFlag) {
            releaseLevelImages();
            titleImage = Assets.getImage(0x5000);
            titleSubImage = Assets.getImage(0x5400);
            titleFootImage = Assets.getImage(0x5800);
            drawTitle(g);
        } else {
            if (titleImage != null) {
                titleImage = null;
            }

            if (titleSubImage != null) {
                titleSubImage = null;
            }

            if (titleFootImage != null) {
                titleFootImage = null;
            }

            // Only level 1 sets levelShown.
            if (level == 1) {
                drawLevel1(g);
                levelShown = true;
            } else if (level == 2) {
                drawLevel2(g);
            } else if (level == 3) {
                drawLevel3(g);
            } else if (level == 4) {
                drawLevel4(g);
            }

            // drawCounters reads spritesB, so the sprite sheets must have loaded before the first
            // game frame.
            drawCounters(g);

            // One-frame screen cover for a goon's shot: an 8 by 8 grid of tileImage from the
            // top-left. The flag is then cleared so the next frame is drawn normally.
            if (clearBlocks) {
                for (byte row = 0; row < 8; row++) {
                    for (byte col = 0; col < 8; col++) {
                        g.drawImage(tileImage, tilePositionX, tilePositionY, Graphics.TOP | Graphics.LEFT);
                        tilePositionX += tileImage.getWidth();
                    }
                    tilePositionY += tileImage.getHeight();
                    tilePositionX = 0;
                }
                clearBlocks = false;
            }

            if (waveActive && level <= 3 || waveActive && level == 4 && spawnY < 56 || !waveActive || level != 4
                    || spawnY > 56) {
            }
            // The hit mark is drawn once and cleared; it is skipped during a grenade throw.
            if (drawMarks) {
                g.setClip(0, 0, screenWidth, screenHeight);
                if (hitPending && !grenadeMode) {
                    g.drawImage(hitMarkImage, markX + 15, markY + 15, Graphics.HCENTER | Graphics.VCENTER);
                    hitPending = false;
                    showHitMarks = false;

                } else if (hitEffect) {
                    hitEffect = false;
                }
                drawMarks = false;
            }
            // Empty-weapon warning. blinkCounter alternates between even and odd, so
            // overlayAltImage is drawn above overlayImage on every other frame and the overlay
            // flickers. alarmTick counts the warning frames.
            if (alarmOn) {
                if (alarmTick % 2 == 0) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(253, 252, 122);
                }
                g.drawImage(overlayImage, (screenWidth / 2) - overlayImage.getWidth() / 2, (screenHeight / 2) - overlayImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                if (blinkCounter % 2 == 0) {
                    g.drawImage(overlayAltImage, (screenWidth / 2) - 1, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    blinkCounter++;
                } else if (blinkCounter % 2 != 0) {
                    g.drawImage(overlayImage, (screenWidth / 2) - overlayImage.getWidth() / 2, (screenHeight / 2) - overlayImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    blinkCounter--;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                alarmTick++;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if (!playing && !levelEnded) {
            }
            // End sequence. It hides the menu, tiles a 5 by 5 grid while endCountdown is 0 on a
            // non-final stage, then shows a caption chosen from score and shield. The caption for
            // string 70 is drawn last in every case, in the same centred panel.
            if (levelEnded) {
                DisplayConfig.menuVisible = false;
                g.setClip(0, 0, screenWidth, screenHeight);
                if ((endCountdown == 0) && !finalStage) {
                    for (byte row = 0; row < 5; row++) {
                        for (byte col = 0; col < 5; col++) {
                            g.drawImage(tileImage, tilePositionX, tilePositionY, Graphics.TOP | Graphics.LEFT);
                            tilePositionX += tileImage.getWidth();
                        }
                        tilePositionY += tileImage.getHeight();
                        tilePositionX = 0;
                    }
                }
                g.setColor(0, 0, 0);
                g.setColor(253, 252, 122);
                // The score caption appears once endCountdown passes 1, or at once on the final
                // stage. It uses string 68 while shield remains and string 69 when the shield is
                // gone.
                if ((score > 0) && (endCountdown > 1) || (score > 0) && finalStage) {
                    if (shieldLeft > 0) {
                        showBanner = true;
                        AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(68), DisplayConfig.width - (ItemList.arrowInset << 2));
                        AppContext.font.setStyle(AppContext.normalStyle);
                        // Caption layout. The panel height is twice the text height plus twice
                        // arrowInset, the panel is centred vertically, and the text starts a
                        // quarter of the spare height below the panel top. For 2 lines of 12
                        // pixels and arrowInset 4 on a 320-pixel screen: height 56, captionY 132,
                        // text at 140.
                        ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                        ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                        display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                        AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);

                    } else {
                        showBanner = true;
                        AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(69), DisplayConfig.width - (ItemList.arrowInset << 2));
                        AppContext.font.setStyle(AppContext.normalStyle);
                        ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                        ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                        display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                        AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);

                    }
                } else if (endCountdown > 1) {
                    showBanner = true;
                }
                AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(70), DisplayConfig.width - (ItemList.arrowInset << 2));
                AppContext.font.setStyle(AppContext.normalStyle);
                ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);
            }
            // Stage summary for levels 1 to 3. It uses a panel 32 pixels taller, with the level's
            // string, then the goons shot and hostages shot 14 and 28 pixels below the text top.
            // Each branch also frees the following level's background.
            if ((gameOver == false) && stageDone) {

                if (level == 1) {
                    releaseBackground2();
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(71), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight + 32, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "GOONS SHOT : " + goonsShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 14, Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 28, Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.setStyle(AppContext.normalStyle);
                    // Level 1's summary also prints the selected weapon's ammo at a fixed screen
                    // position.
                    AppContext.font.drawString(g, "" + ammo[selectedWeapon], 217, 22, 0);

                } else if (level == 2) {
                    releaseBackground3();
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(73), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight + 32, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "GOONS SHOT : " + goonsShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 14, Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 28, Graphics.TOP | Graphics.HCENTER);

                } else if (level == 3) {
                    releaseBackground4();
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(74), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight + 32, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "GOONS SHOT : " + goonsShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 14, Graphics.TOP | Graphics.HCENTER);
                    AppContext.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, DisplayConfig.width >> 1,
                            (ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2)) + 28, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // HUD bars. Each box is 18 percent of the screen width. On a 240-pixel screen the box
            // is 43 pixels wide with an inner area of 41, so a shield of 3 fills 3 * 41 / 5 = 24
            // pixels and ammoLeft 2 fills 2 * 41 / 4 = 20.
            drawStatusBar(g);
            g.setColor(255, 255, 255);
            g.fillRect(13,
                    1,
                    (screenWidth * bar2Width) / 100, 8);
            g.setColor(0);
            g.fillRect(14, 2,
                    ((screenWidth * bar2Width) / 100) - 2, 6);
            g.setColor(255, 0, 0);
            g.fillRect(14, 2,
                    (shieldLeft * (((screenWidth * bar2Width) / 100) - 2)) / 5, 6);   /* max shield == 5 */
            g.setColor(255, 255, 255);
            g.fillRect(13,
                    12,
                    (screenWidth * bar2Width) / 100, 8);
            g.setColor(0);
            g.fillRect(14, 13,
                    ((screenWidth * bar2Width) / 100) - 2, 6);
            g.setColor(0, 255, 0);
            g.fillRect(14, 13,
                    (ammoLeft * (((screenWidth * bar2Width) / 100) - 2)) / 4, 6);   /* ammoLeft max */
            g.clipRect(85, 2, 13, 13);
            g.setClip(85, 2, 13, 13);
            // Level intro caption during the first 15 ticks, while handleMenuKey still ignores
            // gameplay keys. It also keeps the red banner highlight off.
            if (idleTicks < 15 && playing) {
                showHitMarks = false;
                if (level == 1) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(67), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);

                } else if (level == 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(72), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);

                } else if (level == 3) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(75), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);

                } else if (level == 4) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(76), DisplayConfig.width - (ItemList.arrowInset << 2));
                    AppContext.font.setStyle(AppContext.normalStyle);
                    ItemList.captionHeight = ((AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount()) << 1) + (ItemList.arrowInset << 1);
                    ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                    display.fillPanel(g, 0, ItemList.captionY - ItemList.arrowInset, DisplayConfig.width, ItemList.captionHeight, 0x000000);
                    AppContext.textBlock.draw(g, ItemList.arrowInset, ItemList.captionY + ((ItemList.captionHeight - (AppContext.font.lineHeight("A") * AppContext.textBlock.lineCount())) >> 2), Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        g.setColor(0);
    }

    /**
     * One game tick for every active slot. Age and aim counters go up. An armed, alive goon whose
     * aimTicks reaches aimDelay shoots once, taking one ammoLeft, or one shield when ammoLeft is
     * 0; the next tick restarts its aim cycle. A killed slot becomes dying, and on a later tick a
     * dying slot is scored and its flags are cleared. A slot past its lifetime is freed: its type
     * slots and bonus flags are released and init() resets it.
     */
    public void updateActors() {
        for (byte index = 0; index < actorCount; index++) {
            if (actors[index].active) {
                actors[index].age++;
                actors[index].aimTicks++;
                // shots acts as a one-tick latch. It goes to 1 on the firing tick, so on the next
                // tick the else branch sets fired and restarts aimTicks from 0.
                if (actors[index].armed && actors[index].aimTicks >= actors[index].aimDelay
                        && actors[index].kind == 1 && actors[index].shots <= 0) {
                    if (actors[index].alive) {
                        clearBlocks = true;
                        actors[index].shots++;
                        if (ammoLeft <= 0) {
                            shieldLeft--;
                        } else {
                            ammoLeft--;
                        }
                    }
                } else if (actors[index].shots > 0) {
                    actors[index].fired = true;
                    clearBlocks = false;
                    actors[index].aimTicks = 0;
                    actors[index].shots = 0;
                }

                if (actors[index].killed) {
                    actors[index].killed = false;
                    actors[index].dying = true;
                } else if (actors[index].dying) {
                    // Only goons score here: 1000 points if the goon died before its age reached
                    // aimDelay, 500 otherwise. With aimDelay 8, a goon scored at age 5 gives 1000.
                    if (actors[index].kind > 0) {
                        if (actors[index].age < actors[index].aimDelay) {
                            score += goonScore;
                        } else {
                            score += hostageScore;
                        }
                        goonsShot++;
                        goonSlots[actors[index].goonType] = 0;
                    }
                    actors[index].hit = false;
                    actors[index].hostageHit = false;
                    actors[index].alive = false;
                    actors[index].dying = false;
                    actors[index].killed = false;
                    activeActors--;
                } else {
                    if (actors[index].age >= actors[index].lifetime) {
                        actors[index].active = false;
                        // exited is set only for slots 0 to 2, the first row.
                        if (index <= 2) {
                            actors[index].exited = true;
                        } else {
                            actors[index].exited = false;
                        }
                        actors[index].exitState = 1;
                        // Freeing the type slots lets spawnActor reuse those goon and hostage
                        // types.
                        if (actors[index].goonType != -1) {
                            goonSlots[actors[index].goonType] = 0;
                        }
                        if (actors[index].hostageType != -1) {
                            hostageSlots[actors[index].hostageType] = 0;
                        }
                        // A carrier that times out clears the shown flag, so updateGame can
                        // schedule that bonus again.
                        if (actors[index].ammoBonus) {
                            ammoBonusShown = false;
                        }
                        if (actors[index].healthBonus) {
                            healthBonusShown = false;
                        }

                        actors[index].init();
                        activeActors--;
                    }
                }
                // The hit flash lasts one tick. The immediate update inside shootActor moves
                // flashTicks to 1, and the next game tick clears it.
                if (actors[index].flashing) {
                    if (actors[index].flashTicks > 0) {
                        actors[index].flashing = false;
                        actors[index].flashTicks = 0;
                    } else {
                        actors[index].flashTicks++;
                    }
                }
            }
        }
    }

    /**
     * Draws the HUD: two images at the top left, three heart images and a large one at the top
     * right, a red-framed score box centred at the top, and the selected weapon's ammo under the
     * right-hand images. With width2 at 62 on a 240-pixel screen, the box spans x 89 to 151 and
     * the score is centred at x 119.
     */
    public void drawStatusBar(Graphics g) {
        int width2 = 62;

        g.drawImage(hudLeftImage, 1, 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hudLogoImage, 2, 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(hudHeartImage,
                (screenWidth - (hudHeartLargeImage.getWidth() / 2)) - 1, 1, Graphics.TOP | Graphics.HCENTER);

        g.drawImage(hudHeartImage,
                (screenWidth - (hudHeartLargeImage.getWidth() / 3)) + 1, 1, Graphics.TOP | Graphics.LEFT);

        g.drawImage(hudHeartImage,
                (screenWidth - (hudHeartLargeImage.getWidth())),
                1, Graphics.TOP | Graphics.LEFT);


        g.drawImage(hudHeartLargeImage,
                (screenWidth - ((hudHeartLargeImage.getWidth())) - 1),
                hudHeartImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);


        g.setColor(255, 0, 0);
        g.fillRect((screenWidth / 2) - width2 / 2, 1, width2, 15);
        g.setColor(0);
        g.fillRect((screenWidth / 2) - (width2 - 4) / 2, 3, width2 - 4, 11);
        g.setClip((screenWidth / 2) - (width2 / 3 + 1), 3, width2 - 24, 10);
        g.setClip(0, 0, screenWidth, screenHeight);

        AppContext.font.setStyle(AppContext.normalStyle);

        AppContext.font.drawString(g, "" + score, (screenWidth / 2) - (width2 / 2) + 30, 2, Graphics.TOP | Graphics.HCENTER);
        // Ammo is centred under the large right-hand image, derived from its width.
        AppContext.font.drawString(g, "" + ammo[selectedWeapon], (screenWidth - (hudHeartLargeImage.getWidth() - 1) / 2) - 2, 11, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * One game tick, run from updateState on each paint while the state is 4. A normal tick sleeps
     * tickDelay ms on the calling thread. Grenade ticks sleep 250 ms, the stage-end branch 3 s,
     * and the shield-loss sequence three times 1 s, so frames are drawn only between ticks. An
     * exception in the tick body is caught and printed, ending that tick early.
     */
    public void updateGame() {

        if (playing) {
            long nowMs = System.currentTimeMillis();

            try {
                // Stage-end branch, repeated on consecutive ticks. On levels 1 to 3, the first
                // pass sets nextLevelFlag so drawFrame shows the title, and levelCounter counts
                // the passes. With levelsPerStage at 2, the third pass (counter 3) calls
                // startStage for the next level and clears nextLevelFlag; only then is stageDone
                // cleared. The title therefore shows for about 9 seconds.
                if (stageDone || gameOver) {
                    System.out.println("level_end ********* ");
                    alarmOn = false;
                    alarmTick = 0;
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception exception) {
                    }

                    if (playing) {
                        resumeFlag = true;
                        sleepState = 0;
                        if ((level == 1) && !nextLevelFlag) {
                            nextLevelFlag = true;
                        } else if ((level == 2) && !nextLevelFlag) {
                            nextLevelFlag = true;
                        } else if ((level == 3) && !nextLevelFlag) {
                            nextLevelFlag = true;
                        }


                        if (level > 4) {
                            gameOver = true;
                            stageDone = false;
                            levelEnded = true;
                        } else {
                            levelCounter++;

                            if (levelCounter > levelsPerStage) {
                                nextLevelFlag = false;
                                levelCounter = 0;
                                level++;
                                // level never passes 4 here; a further stage end at level 4
                                // restarts level 4.
                                if (level > 4) {
                                    level = 4;
                                }
                                startStage(level);
                            }
                        }
                        if (!nextLevelFlag) {
                            stageDone = false;
                        }

                    }
                }
                if (playing) {
                    // Counts toward the next spawn on every tick, including grenade ticks.
                    spawnTimer++;

                    if (dirtyFlag) {
                        dirtyFlag = false;
                    }
                    if (waveActive && waveCooldown > 0) {
                        waveCooldown--;
                    }
                    // Grenade phase one: grenadeStep goes 0, 1, 2 over three 250 ms ticks, then
                    // the blast phase starts.
                    if (grenadeMode) {
                        if (grenadeStep < 2) {
                            grenadeStep++;
                        } else {
                            grenadeMode = false;
                            shotsNeeded = true;
                            animStep = 0;
                            grenadeStep = 0;
                        }
                        Thread.sleep(250L);
                    } else if (shotsNeeded) {
                        if (animStep < 4) {
                            animStep++;
                            if (animStep == 3) {
                                if (grenadeKind < 3) {
                                    carFlagA = true;
                                    hostageGroup((byte) 0);
                                } else if (grenadeKind >= 3) {
                                    carFlagB = true;
                                    hostageGroup((byte) 1);

                                    if (shotsNeeded && (grenadeKind >= 3) && carState == 0) {
                                        carImage = null;
                                        carImageB = Image.createImage("/car_strip1.png");
                                        carState = 1;
                                    }
                                }
                            }
                        } else {
                            shotsNeeded = false;
                            resumeFlag = true;
                            animStep = 0;
                        }
                        Thread.sleep(250L);
                    } else {
                        // Normal tick: sleep, count the tick, and end the level by time. Spawning
                        // stops two ticks before the end through blinkOn. On level 1, ticks 399
                        // and 400 turn blinkOn off and tick 401 sets stageDone. Levels 2 and 3
                        // last 500 and 600 ticks. Level 4 ends the whole game after 700 by setting
                        // levelEnded and finalStage.
                        nowMs = System.currentTimeMillis();

                        Thread.sleep(tickDelay);

                        idleTicks++;
                        if (!levelEnded) {
                            if (level == 1) {
                                if (idleTicks > 400) {
                                    stageDone = true;
                                } else if (idleTicks > 398) {
                                    blinkOn = false;
                                }
                            } else if (level == 2) {
                                if (idleTicks > 500) {
                                    stageDone = true;
                                } else if (idleTicks > 498) {
                                    blinkOn = false;
                                }
                            } else if (level == 3) {
                                if (idleTicks > 600) {
                                    stageDone = true;
                                } else if (idleTicks > 598) {
                                    blinkOn = false;
                                }
                            } else if (level == 4) {
                                if (idleTicks > 700) {
                                    levelEnded = true;
                                    needRefresh = true;
                                    finalStage = true;
                                } else if (idleTicks > 698) {
                                    blinkOn = false;
                                }
                            }
                        }
                    }


                    // No spawns during a level's first 25 ticks, which covers the intro caption.
                    if (blinkOn && !levelEnded && idleTicks > 25) {
                        spawnActor();
                    }
                    if (!levelEnded) {
                        updateActors();
                    }
                    if (level == 1) {
                        cheatCounter++;
                    }
                    // At most one bonus is scheduled per tick, checked in the order ammo, weapon,
                    // health. Each threshold grows with its bonus's level. The ammo bonus first
                    // comes after more than 15 goons if ammoLeft is under 3, then after more than
                    // 30. The weapon bonus, on level 2 and up, comes after more than 7, then more
                    // than 14. The health bonus comes after more than 20, then more than 40, while
                    // the shield is under 4.
                    if (!ammoBonusDue && goonsShot > ammoBonusLevel * 15 && ammoLeft < 3) {
                        ammoBonusDue = true;
                        ammoBonusLevel++;
                    } else if (level > 1 && !weaponBonusDue && goonsShot > weaponBonusLevel * 7) {
                        weaponBonusDue = true;
                        weaponBonusLevel++;
                    } else if (!healthBonusDue && goonsShot > healthBonusLevel * 20 && shieldLeft < 4) {
                        healthBonusDue = true;
                        healthBonusLevel++;
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }

            if (playing) {
                inGame = true;
                // Shield loss ends the game once. levelEnded stops play, endCountdown steps
                // through 0, 1 and 2 with a 1 second sleep after each, and stageEndDone stops this
                // from repeating. The sleeps run inside the same paint call, so the next frame
                // drawn already sees endCountdown 2.
                if (shieldLeft <= 0 && !stageEndDone) {
                    levelEnded = true;
                    resumeFlag = false;
                    alarmOn = false;
                    alarmTick = 0;
                    resultShown = true;
                    endCountdown = 0;
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception exception1) {
                    }
                    endCountdown = 1;

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception exception2) {
                    }

                    endCountdown = 2;

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception exception1) {
                    }
                    resumeFlag = true;
                    needRefresh = true;
                    stageEndDone = true;
                }

                // An empty weapon falls back to weapon 0 and raises the alarm; a weapon with ammo
                // clears it. An empty weapon 0 keeps the alarm on until key 24 or the next level
                // refills it.
                if (ammo[selectedWeapon] <= 0) {
                    selectedWeapon = 0;
                    alarmOn = true;
                } else {
                    alarmOn = false;
                    alarmTick = 0;
                }
                if (!levelEnded && !needRefresh) {
                    needRefresh = true;
                }
            }
        }
    }

    /**
     * Grenade blast over one row: mode 0 covers slots 0 to 2, mode 1 covers slots 3 to 5. Each
     * live hostage costs a shield, and 500 points if the score can cover them. Each live goon
     * counts as shot and frees its type. Both are put into the dying state that updateActors
     * finishes. Active slots that are already not alive, such as pickup carriers, pay out through
     * releaseBonus.
     */
    protected void hostageGroup(byte mode) {
        if (mode == 0) {
            for (byte k = 0; k < 3; k++) {
                if (actors[k].active && actors[k].alive) {
                    if (actors[k].kind == 0) {
                        hostagesShot++;
                        hostageSlots[actors[k].hostageType] = 0;
                        shieldLeft--;
                        if (score >= 500) {
                            score -= 500;
                        }
                    } else if (actors[k].kind == 1) {
                        goonsShot++;
                        goonSlots[actors[k].goonType] = 0;
                    }
                    actors[k].alive = false;
                    actors[k].dying = true;
                } else if (actors[k].active) {
                    if (actors[k].alive == false) {
                        releaseBonus(k);
                    }
                }
            }
        } else if (mode == 1) {
            for (byte k = 3; k < 6; k++) {
                if (actors[k].active && actors[k].alive) {
                    if (actors[k].kind == 0) {
                        hostagesShot++;
                        hostageSlots[actors[k].hostageType] = 0;
                        shieldLeft--;
                        if (score >= 500) {
                            score -= 500;
                        }
                    } else if (actors[k].kind == 1) {
                        goonsShot++;
                        goonSlots[actors[k].goonType] = 0;
                    }
                    actors[k].alive = false;
                    actors[k].dying = true;
                } else if (actors[k].active) {
                    if (actors[k].alive == false) {
                        releaseBonus(k);
                    }
                }
            }
        }
    }

    /**
     * Pays out whatever pickup the slot carries, but only while the matching shown flag is set, so
     * a second call for the same slot adds nothing. Ammo adds 2, capped at maxAmmo, so 3 becomes
     * 4. Health adds 1, capped at maxShield. A weapon bonus adds ammoCosts[bonusKind]: 5 rounds
     * for weapon 1 or 1 for weapon 2.
     */
    public void releaseBonus(byte slot) {
        if (actors[slot].ammoBonus) {
            if (ammoBonusShown) {
                ammoLeft += 2;
                if (ammoLeft > maxAmmo) {
                    ammoLeft = maxAmmo;
                }
                ammoBonusShown = false;
                actors[slot].ammoBonus = false;
            }
        }
        if (actors[slot].healthBonus) {
            if (healthBonusShown) {
                shieldLeft++;
                if (shieldLeft > maxShield) {
                    shieldLeft = maxShield;
                }
                healthBonusShown = false;
                actors[slot].healthBonus = false;
            }
        }
        if (actors[slot].weaponBonus) {
            if (weaponBonusShown) {
                ammo[bonusKind] += ammoCosts[bonusKind];
                weaponBonusShown = false;
                actors[slot].weaponBonus = false;
            }
        }
    }

    /**
     * Starts level stageLevel within the running game. The score is kept, the tick gets 15 ms
     * shorter, and slots are re-placed and reset. Shield and ammoLeft are refilled and bonus
     * progress restarts. For levels 2 to 4 it also frees every image, asks for garbage collection,
     * and loads that level's background with a shorter spawn interval: 8, 7 or 5 ticks.
     */
    public void startStage(byte stageLevel) {
        idleTicks = 0;
        // Applied on every call. Starting from resetLevel's 200 ms, level 2 runs at 185, level 3
        // at 170 and level 4 at 155.
        tickDelay -= 15;
        placeActors(stageLevel);
        blinkOn = true;
        clearBlocks = false;
        for (byte b = 0; b < actorCount; b++) {
            actors[b].init();
            actors[b].x = laneX[b];
            actors[b].y = laneY[b];
        }

        for (byte b0 = 0; b0 < hostageSlots.length; b0++) {
            hostageSlots[b0] = 0;
        }
        for (byte b0 = 0; b0 < goonSlots.length; b0++) {
            goonSlots[b0] = 0;
        }
        ammo[0] = 6;
        // The image references are dropped before System.gc and the new load, so the old
        // backgrounds are already unreferenced when collection is requested.
        if (stageLevel == 2) {
            releaseLevelImages();
            releaseBackground2();
            releaseBackground3();
            releaseBackground1();
            releaseBackground4();
            System.gc();
            loadBackground2();
            spawnInterval = 8;
        }

        if (stageLevel == 3) {
            releaseLevelImages();
            releaseBackground3();
            releaseBackground2();

            releaseBackground1();
            releaseBackground4();
            System.gc();
            loadBackground3();
            spawnInterval = 7;
        } else if (stageLevel == 4) {
            releaseLevelImages();
            releaseBackground4();
            releaseBackground2();
            releaseBackground1();
            releaseBackground3();
            System.gc();
            loadBackground4();
            spawnInterval = 5;
        }
        selectedWeapon = 0;
        randomLane = randomByte(3);
        laneA = 0;
        laneB = 0;
        if (stageLevel == 2 || stageLevel == 3) {
            maxSelectable = 1;
        } else if (stageLevel == 4) {
            maxSelectable = 2;
        }

        goonsShot = 0;
        hostagesShot = 0;
        spawnIndex = 0;
        spawnTimer = 0;
        blinkOn = true;
        levelEnded = false;
        resultShown = false;
        shieldLeft = maxShield;
        ammoLeft = maxAmmo;
        grenadeMode = false;
        shotsNeeded = false;
        resumeFlag = true;
        weaponBonusLevel = 1;
        ammoBonusLevel = 1;
        healthBonusLevel = 1;
        ammoBonusDue = false;
        healthBonusDue = false;
        weaponBonusDue = false;
        ammoBonusShown = false;
        healthBonusShown = false;
        weaponBonusShown = false;
        waveActive = false;
    }

    /**
     * Fills one free slot once spawnTimer reaches spawnInterval. It picks a column whose two slots
     * are both inactive and a random row. The slot becomes a hostage with a 1 in 9 chance,
     * otherwise a goon. Goon and hostage types are rerolled until unused on screen, and a goon's
     * health follows its type. If a bonus is due, the new slot instead becomes a pickup carrier,
     * with alive cleared.
     */
    public void spawnActor() {
        if (spawnTimer >= spawnInterval) {
            laneA = randomByte(3);
            // Rerolls laneA until both the first-row and second-row slot of that column are
            // inactive.
            do {
                if (actors[laneA].active || actors[3 + laneA].active) {
                    laneA = (randomByte(3));
                } else {
                    break;
                }
            } while (true);

            laneB = (randomByte(2));
            // Slot index is 3 * row + column, so laneA 2 with laneB 1 gives slot 5.
            randomLane = (3 * laneB) + laneA;
            actors[randomLane].active = true;
            actors[randomLane].age = 0;
            if ((randomByte(9)) == 0) {
                actors[randomLane].kind = 0;
            } else {
                actors[randomLane].kind = 1;
            }
            if (actors[randomLane].kind == 1) {
                actors[randomLane].health = 1;
                // Levels 1 to 3 use goon types 0 to 2; level 4 adds type 3.
                if (level < 3) {
                    actors[randomLane].goonType = randomByte(3);
                } else if (level == 3) {
                    actors[randomLane].goonType = randomByte(3);
                } else if (level == 4) {
                    actors[randomLane].goonType = randomByte(4);
                }
                // Rerolls until the type is not already on screen.
                while (goonSlots[actors[randomLane].goonType] != 0) {
                    if (level < 3) {
                        actors[randomLane].goonType = randomByte(3);
                    } else if (level == 3) {
                        actors[randomLane].goonType = randomByte(3);
                    } else if (level == 4) {
                        actors[randomLane].goonType = randomByte(4);
                    }
                }
                // Health by type: types 0 and 1 take one hit, type 2 takes two and type 3 takes
                // three basic shots.
                if (actors[randomLane].goonType < 2) {
                    actors[randomLane].health = 1;
                } else if (actors[randomLane].goonType == 2) {
                    actors[randomLane].health = 2;
                }
                if (actors[randomLane].goonType == 3) {
                    actors[randomLane].health = 3;
                }
                // Reserves the type until the goon dies or times out.
                goonSlots[actors[randomLane].goonType] = 1;
            } else {
                actors[randomLane].health = 1;
                actors[randomLane].hostageType = randomByte(3);
                while (hostageSlots[actors[randomLane].hostageType] != 0) {
                    actors[randomLane].hostageType = randomByte(3);
                }
                hostageSlots[actors[randomLane].hostageType] = 1;
            }
            activeActors++;
            spawnIndex = randomLane;
            spawnX = laneX[randomLane];
            spawnY = laneY[randomLane];
            spawnTimer = 0;
            waveActive = true;
            waveCooldown = 5;
            actors[randomLane].armed = true;
            actors[randomLane].exited = false;
            actors[randomLane].exitState = 0;
            if (cheatCounter > 80) {
                actors[randomLane].alive = false;
                cheatCounter = 0;
            }

            // A carrier is active but not alive, so it cannot shoot and is drawn as a pickup. Only
            // one bonus is attached per spawn: ammo first, then health, then weapon on levels
            // above 1.
            if (ammoBonusDue && !ammoBonusShown) {
                actors[randomLane].alive = false;
                actors[randomLane].ammoBonus = true;
                ammoBonusDue = false;
                ammoBonusShown = true;
            } else if (healthBonusDue && !healthBonusShown) {
                actors[randomLane].alive = false;
                actors[randomLane].healthBonus = true;
                healthBonusDue = false;
                healthBonusShown = true;
            } else if (level > 1 && weaponBonusDue && !weaponBonusShown) {
                actors[randomLane].alive = false;
                actors[randomLane].weaponBonus = true;
                weaponBonusDue = false;
                if (level == 2) {
                    bonusKind = 1;
                } else if (level == 3) {
                    // randomByte(9) < 3 holds for 3 of its 9 values, so weapon 1 is refilled a
                    // third of the time and weapon 2 otherwise.
                    if (randomByte(9) < 3) {
                        bonusKind = 1;
                    } else {
                        bonusKind = 2;
                    }
                } else if (level == 4) {
                    if (randomByte(9) < 3) {
                        bonusKind = 1;
                    } else {
                        bonusKind = 2;
                    }
                }
                weaponBonusShown = true;
            }
        }
    }

    /**
     * Frees assets by the same type codes as handleEvent: 2 unloads the menu assets and 4 drops
     * spritesA. Other codes, such as the 20 passed from state 20, do nothing.
     */
    public void releaseSprites(int kind) {
        switch (kind) {
            case 2:
                menu.unloadAssets();
                break;
            case 4:
                if (spritesA != null) {
                    spritesA = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame entry. Outside loading, it updates the clock, animates the menu in state 2, draws,
     * then runs the tick, which may sleep. While loading, it draws the bar, which advances
     * loadStep, then passes the new step to handleEvent. The sprite sheets therefore load at step
     * 5, and the high-score table loads once at step 10, guarded by introDone.
     */
    public void paintScene(Graphics graphics) {

        if (!DisplayConfig.loading) {
            DisplayConfig.clock.update();
            if (DisplayConfig.state == 2) {
                menu.advanceAnimation();
            }
            drawCurrentState(graphics);
            updateState();

        } else {
            drawLoading(graphics);
            // drawLoading has already incremented loadStep, so this sees the new value: step 4
            // becomes 5 and triggers the sprite load.
            handleEvent(DisplayConfig.loadStep, 4);
            if (DisplayConfig.loadStep == 10) {
                if (introDone == false) {
                    DisplayConfig.highScores.load();
                    DisplayConfig.highScores.prepare();
                    introDone = true;
                }
            }

        }
    }

    /**
     * Draws the loading bar and advances the load by one step per frame. Progress is loadStep * 5
     * percent and reaches 100 at step 20; loading then ends and state 4 begins. On a 240-pixel
     * screen the bar is 204 pixels wide and the fill is progress * 2, so step 7 gives 35 percent
     * and 70 pixels.
     */
    public void drawLoading(Graphics graphics) {

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
        loadProgress = DisplayConfig.loadStep * 100 / 20;

        if (loadProgress >= 100) {
            loadProgress = 100;
        }

        graphics.setColor(0xffffff);
        // width / 100 * 100 rounds the screen width down to a multiple of 100, so barW / 100 below
        // gives whole pixels per percent.
        int barW = ((DisplayConfig.width / 100 * 100) + 4);
        int barH = 15;
        int barY = DisplayConfig.height - 2 * barH - 10;
        int barX = (DisplayConfig.width - barW) >> 1;

        graphics.setColor(0x414141);
        // Three nested rounded rectangles: a grey frame, a white track inset 1 pixel, and the
        // black fill inset 2 pixels.
        graphics.fillRoundRect(barX, barY, barW, barH, barH, barH);

        graphics.setColor(0xffffff);
        graphics.fillRoundRect(barX + 1, barY + 1, barW - 2, barH - 2, barH - 2, barH - 2);

        graphics.setColor(0x000000);
        graphics.fillRoundRect(barX + 2, barY + 2, loadProgress * (barW / 100), barH - 4, barH - 4, barH - 4);

        if (loadProgress < 100) {
            DisplayConfig.loadStep++;
        } else {
            DisplayConfig.state = 4;
            DisplayConfig.loading = false;
            DisplayConfig.loadStep = 0;
        }

    }

    /**
     * A fresh entry builds the menu, shows page 0 and stops any sound. Resuming while the game is
     * running (state 4) reopens the menu in state 2 and reloads its assets, which pauses play
     * because updateState ticks only in state 4.
     */
    public void enterScene(boolean resume) {
        if (!resume) {
            menu = new ItemList(display);
            menu.allocate(8, 4);
            setMenuState(0, true);
            menuIndex = 0;
            DisplayConfig.loadStep = 0;
            context.stopSound();
        } else {
            if (DisplayConfig.state == 4) {
                menu.loadAssets();
                DisplayConfig.state = 2;
            }
        }
    }

    /**
     * Drops the menu only on a full release; a suspend keeps it for enterScene(true).
     */
    public void releaseScene(boolean suspend) {
        if (!suspend && menu != null) {
            menu = null;
        }
    }

    /**
     * Draws string 77 in the standard centred caption panel; drawCurrentState uses it for state
     * 21.
     */
    void drawMessage(Graphics graphics) {
        AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(77),
                DisplayConfig.width - (ItemList.arrowInset << 2));

        AppContext.font.setStyle(AppContext.normalStyle);
        ItemList.captionHeight = ((AppContext.font.lineHeight("A")
                * AppContext.textBlock.lineCount()) << 1)
                + (ItemList.arrowInset << 1);
        ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;

        display.fillPanel(graphics, 0, ItemList.captionY - ItemList.arrowInset,
                DisplayConfig.width, ItemList.captionHeight, 0x000000);
        AppContext.textBlock.draw(graphics, ItemList.arrowInset,
                ItemList.captionY
                        + ((ItemList.captionHeight
                        - (AppContext.font.lineHeight("A") * AppContext.textBlock
                        .lineCount())) >> 2),
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Switches the menu to page menuState and builds its rows. -1 means a full return to page 0
     * with reset forced on. When reset is true, rows[menuState].reset() is called before the
     * layout. Page 0 is the main list, page 2 loads the help text into the scroller, and page 3
     * lays out a caption.
     */
    public void setMenuState(int menuState, boolean reset) {
        AppContext.font.setStyle(AppContext.normalStyle);

        if (menuState == -1) {
            previousMenuState = 0;
            menuState = 0;
            HostageGame.menuState = 0;
            reset = true;
        }

        // At this point -1 has been turned into 0, so previousMenuState ends up 0 after a -1 call.
        previousMenuState = HostageGame.menuState;
        HostageGame.menuState = menuState;
        menu.setVisibleRows(8);
        menu.setLayoutMode(0);

        if (reset) {
            menu.rows[menuState].reset();
        }

        menu.layoutScroll(5);

        switch (menuState) {
            case 0: {
                // Item ids for the main list. The second entry is DisplayConfig.soundItem, which
                // handleMenuSelect swaps between 10 and 11 as sound is toggled.
                int menuItems[] = {21,
                        DisplayConfig.soundItem, 16, 22};
                int marker[] = {-1, 0,
                        2, 3};

                int itemCount = menuItems.length;

                menu.setRowData(
                        menuState,
                        menuItems, marker, -1, -1, itemCount, -1, -1, -1, -1);
                menu.populateRows(menuState, menuItems, itemCount);

                break;
            }

            case 2: {
                // Visible help lines are the screen height minus 60, divided by one and a quarter
                // line heights. A height of 320 with line height 16 gives 260 / 20 = 13 lines.
                int lines = (DisplayConfig.height - 60)
                        / (DisplayConfig.lineHeight + (DisplayConfig.lineHeight >> 2));
                String helpText = AppContext.strings.get(51);
                context.scroller.setText(helpText, lines, false);
                menu.setRowData(
                        menuState,
                        null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }

            case 3:
                // Page 3 computes the same caption geometry as the in-game panels, so the menu can
                // draw its text in that box.
                AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(45),
                        DisplayConfig.width - (ItemList.arrowInset << 2));
                AppContext.font.setStyle(AppContext.normalStyle);
                ItemList.captionHeight = ((AppContext.font.lineHeight("A")
                        * AppContext.textBlock.lineCount()) << 1)
                        + (ItemList.arrowInset << 1);
                ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;
                menu.setRowData(
                        menuState,
                        null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            default:
                break;
        }
    }

    /**
     * Ignores keys during loading. State 2, the menu, goes to handleGameKey for navigation; every
     * other state goes to handleMenuKey, which also handles in-game keys.
     */
    public void handleKey(int key) {
        if (DisplayConfig.loading) {
            return;
        }
        switch (DisplayConfig.state) {
            case 2:
                handleGameKey(key);
                break;
            default:
                handleMenuKey(key);
                break;
        }
    }

    /**
     * Key handler for everything outside the menu. State 7 is name entry for the high-score table.
     * In state 4, and only after a level's first 15 ticks, keys 17 to 22 fire at slots 1 to 6, 23
     * cycles the weapon and 24 reloads weapon 0. A second switch then handles scrolling, dialogs
     * and leaving the scene in every state.
     */
    public void handleMenuKey(int keycode) {
        if (DisplayConfig.state == 7) {
            switch (keycode) {
                // Confirming the entry goes to state 11 when high scores are enabled and a player
                // name is set; otherwise it goes straight back to scene 1. In both cases the key
                // is passed to the table and the level is reset.
                case 27:
                    if (GameMIDlet.highScoresOn.equals("true") && GameMIDlet.playerName != null
                            && !GameMIDlet.playerName.equals("")) {
                        DisplayConfig.state = 11;
                    } else {
                        GameScreen.frame = 0;
                        DisplayConfig.frameIndex = 0;
                        releaseSprites(4);
                        releaseLevelImages();
                        changeScene(1, true);
                    }
                    DisplayConfig.highScores.keyPressed(keycode);
                    DisplayConfig.highScores.update();
                    loadBackground1();
                    resetLevel();
                    break;
                case 29:
                    loadBackground1();
                    resetLevel();
                    GameScreen.frame = 0;
                    DisplayConfig.frameIndex = 0;
                    releaseSprites(4);
                    releaseLevelImages();
                    changeScene(1, true);
                    break;
                default:
                    // translate game key codes into character codes for name entry
                    if (keycode == 16) {
                        // Game keys 16 to 25 become 48 to 57, the ASCII codes of '0' to '9', and
                        // key 10 becomes 42, the code of '*'.
                        keycode = 48;
                    }
                    if (keycode == 17) {
                        keycode = 49;
                    }
                    if (keycode == 18) {
                        keycode = 50;
                    }
                    if (keycode == 19) {
                        keycode = 51;
                    }
                    if (keycode == 20) {
                        keycode = 52;
                    }
                    if (keycode == 21) {
                        keycode = 53;
                    }
                    if (keycode == 22) {
                        keycode = 54;
                    }
                    if (keycode == 23) {
                        keycode = 55;
                    }
                    if (keycode == 24) {
                        keycode = 56;
                    }
                    if (keycode == 25) {
                        keycode = 57;
                    }
                    if (keycode == 10) {
                        keycode = 42;
                    }
                    if (keycode == 3) {
                        // Key 3 becomes 35, the code of '#', and also sets hashKey on the table.
                        keycode = 35;
                        DisplayConfig.highScores.hashKey = true;
                    }
                    DisplayConfig.highScores.keyPressed(keycode);
                    break;
            }
        } else {
            // Gameplay keys are ignored during the intro caption, that is, until idleTicks passes
            // 15.
            if ((idleTicks > 15) && playing) {
                switch (DisplayConfig.state) {
                    case 4:
                        switch (keycode) {
                            case 10:
                                // Debug shortcut that ends the stage at once and raises
                                // cheatLevel, which drawCurrentState uses to pick the background.
                                if (DisplayConfig.debug) {
                                    System.out.println("star key hitttttttteddddddddddddddd");
                                    System.out.println("cheatLevelCnt--------------> " + cheatLevel);
                                    stageDone = true;
                                    cheatLevel++;
                                }
                                break;

                            // Keys 17, 18 and 19 aim at slots 1 to 3, the left, centre and right
                            // of the first row, and move the banner to match; 20, 21 and 22 do the
                            // same for slots 4 to 6. On level 4 with weapon 2 loaded, the key also
                            // starts a grenade whose grenadeKind equals the slot index, and the
                            // shot still goes through shootActor.
                            case 17:
                                leftBannerShown = true;
                                rightBannerShown = false;
                                cursor.visible = false;
                                if (!stageDone && !levelEnded) {
                                    if ((level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                        grenadeMode = true;
                                        grenadeStep = 0;
                                        grenadeKind = 0;
                                        grenadeDir = 0;
                                        resumeFlag = false;
                                    }
                                    // A weapon above maxSelectable, or one with no ammo, is
                                    // dropped back to weapon 0 without firing.
                                    if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                        shootActor(1);
                                    } else {
                                        selectedWeapon = 0;
                                    }
                                }
                                break;

                            case 18:
                                cursor.visible = true;
                                leftBannerShown = false;
                                rightBannerShown = false;
                                if (!stageDone && !levelEnded) {
                                    if ((level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                        grenadeMode = true;
                                        grenadeStep = 0;
                                        grenadeKind = 1;
                                        grenadeDir = 1;
                                        resumeFlag = false;
                                    }
                                    if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                        shootActor(2);
                                    } else {
                                        selectedWeapon = 0;
                                    }
                                }
                                break;

                            case 19:
                                rightBannerShown = true;
                                cursor.visible = false;
                                leftBannerShown = false;
                                if (!stageDone && !levelEnded) {
                                    if ((level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                        grenadeMode = true;
                                        grenadeStep = 0;
                                        grenadeKind = 2;
                                        grenadeDir = 2;
                                        resumeFlag = false;
                                    }
                                    if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                        shootActor(3);
                                    } else {
                                        selectedWeapon = 0;
                                    }
                                }
                                break;

                            case 20:
                                leftBannerShown = true;
                                rightBannerShown = false;
                                cursor.visible = false;
                                // Same grenade check as the other slot keys, folded into one
                                // condition for slot 4.
                                if (!stageDone && !levelEnded && (level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                    grenadeMode = true;
                                    grenadeStep = 0;
                                    grenadeKind = 3;
                                    grenadeDir = 0;
                                    resumeFlag = false;
                                }
                                if (!stageDone && !levelEnded) {
                                    if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                        shootActor(4);
                                    } else {
                                        selectedWeapon = 0;
                                    }
                                }
                                break;

                            case 21:
                                cursor.visible = true;
                                leftBannerShown = false;
                                rightBannerShown = false;
                                if (!stageDone && !levelEnded) {
                                    if ((level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                        grenadeMode = true;
                                        grenadeStep = 0;
                                        grenadeKind = 4;
                                        grenadeDir = 1;
                                        resumeFlag = false;
                                    }
                                    if (!levelEnded) {
                                        if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                            shootActor(5);
                                        } else {
                                            selectedWeapon = 0;
                                        }
                                    }
                                }

                                // After the level has ended, key 21 also closes the game. A
                                // positive score goes to the high-score table in state 7;
                                // otherwise the level is reset and scene 1 opens.
                                if (levelEnded || finalStage) {
                                    context.stopSound();
                                    System.out.println("Game Overrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
                                    if (score > 0) {
                                        DisplayConfig.highScores.submit(DisplayConfig.playTime);
                                        DisplayConfig.state = 7;
                                    } else {
                                        GameScreen.frame = 0;
                                        DisplayConfig.frameIndex = 0;
                                        resetLevel();
                                        releaseLevelImages();
                                        changeScene(1, true);
                                    }
                                }
                                break;

                            case 22:
                                rightBannerShown = true;
                                cursor.visible = false;
                                leftBannerShown = false;
                                if (!stageDone && !levelEnded) {
                                    if ((level == 4) && (selectedWeapon == 2) && (ammo[selectedWeapon] > 0)) {
                                        grenadeMode = true;
                                        grenadeStep = 0;
                                        grenadeKind = 5;
                                        grenadeDir = 2;
                                        resumeFlag = false;
                                    }
                                    if ((selectedWeapon <= maxSelectable) && (ammo[selectedWeapon] > 0)) {
                                        shootActor(6);
                                    } else {
                                        selectedWeapon = 0;
                                    }
                                }
                                break;

                            // Weapon cycle. From weapon 0 it jumps to maxSelectable; from any
                            // other weapon it steps down and skips empty weapons. With
                            // maxSelectable 2 and ammo[1] at 0, weapon 2 goes straight to 0. A
                            // jump to an empty weapon is undone by updateGame on the next tick.
                            case 23:
                                if (!stageDone && !levelEnded) {
                                    if ((selectedWeapon == 0)) {
                                        selectedWeapon = maxSelectable;
                                    } else if (selectedWeapon > 0) {
                                        selectedWeapon--;
                                        while ((selectedWeapon > 0) && ammo[selectedWeapon] == 0) {
                                            selectedWeapon--;
                                        }
                                    } else if (level == 4) {
                                        selectedWeapon = maxWeaponSlot - 1;
                                    }
                                }
                                break;

                            // Reload applies only to weapon 0 and restores it to ammoCosts[0], 6
                            // rounds, with no limit on how often.
                            case 24:
                                if (!stageDone && !levelEnded && selectedWeapon == 0) {
                                    ammo[selectedWeapon] = ammoCosts[selectedWeapon];
                                    alarmOn = false;
                                    alarmTick = 0;
                                }
                                break;

                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            // This switch runs after the gameplay keys in every state except 7. In state 4 only
            // key 27 acts here, opening the menu, so key 21 fires at slot 5 without opening it.
            switch (keycode) {
                case 1:
                case 18:
                    if (DisplayConfig.state == 3) {
                        context.scroller.scroll(true);
                    }
                    break;
                case 6:
                case 24:
                    if (DisplayConfig.state == 3) {
                        context.scroller.scroll(false);
                    }
                    break;

                case 8:
                case 21:
                case 27:
                    // Keys 8, 21 and 27 act as back or confirm keys depending on the state, and
                    // several cases check the key code again to tell them apart.
                    switch (DisplayConfig.state) {
                        case 3:
                            DisplayConfig.state = 4;
                            DisplayConfig.focus = -1;
                            break;
                        case 4:
                            if (keycode == 27) {
                                setMenuState(0, true);
                                DisplayConfig.state = 2;
                                // Loads the menu assets for the new state 2, the same way
                                // enterScene does on resume.
                                handleEvent(0, DisplayConfig.state);
                            }
                            break;
                        case 9:
                            // The score client is used only when the session is not registered,
                            // and the score is put only when a player id is present.
                            if (!Session.registered.equals("YES")) {
                                display.scoreClient.open();
                                if (Session.playerId != null && Session.playerId.length() > 0) {
                                    display.scoreClient.put(Labels.scoreKey, "" + score);
                                }
                                display.scoreClient.send();
                            }
                            break;
                        case 11:
                            if (keycode != 8 && keycode != 21) {
                                DisplayConfig.state = 12;
                                IntroScene.nextState = 12;
                                board.start();
                            }
                            break;
                        case 15:
                            // Restart. Loading is switched back on from step 0, so paintScene
                            // reloads the sprites and the high scores before play resumes in state
                            // 4.
                            if (keycode != 21 && keycode != 8) {
                                releaseSprites(4);
                                DisplayConfig.menuVisible = false;
                                resetPlayTimers();
                                introDone = false;
                                resetLevel();
                                loadBackground1();
                                DisplayConfig.loading = true;
                                DisplayConfig.loadStep = 0;
                            }
                            break;
                        case 16:
                            DisplayConfig.dialogOpen = false;
                            DisplayConfig.state = 7;
                            break;
                        case 17:
                            break;
                        case 20:
                            // The high score is submitted only when some play time was recorded.
                            if (DisplayConfig.playTime > 0L) {
                                DisplayConfig.highScores.submit(DisplayConfig.playTime);
                                DisplayConfig.state = 7;
                            }
                            releaseSprites(20);
                            break;
                        // Level goes back to 1 only when no score was made.
                        case 21:
                            setMenuState(0, true);
                            if (score > 0) {
                                break;
                            }
                            level = 1;
                            break;
                        default:
                            break;
                    }
                    break;

                // Key 29 leaves the scene from the listed states. Every exit except the one from
                // state 15 resets the frame counters and frees sprites and level images before
                // changeScene(1, true).
                case 29:
                    switch (DisplayConfig.state) {
                        case 9:
                            DisplayConfig.inputPos = 0;
                            board.active = false;
                            board.entry = null;
                            DisplayConfig.restart = true;
                            GameScreen.frame = 0;
                            DisplayConfig.frameIndex = 0;
                            resetLevel();
                            releaseSprites(4);
                            releaseLevelImages();
                            changeScene(1, true);
                            break;
                        case 11:
                            GameScreen.frame = 0;
                            DisplayConfig.frameIndex = 0;
                            releaseSprites(4);
                            releaseLevelImages();
                            changeScene(1, true);
                            break;
                        case 12:
                            DisplayConfig.inputPos = 0;
                            board.active = false;
                            board.entry = null;
                            DisplayConfig.restart = true;
                            GameScreen.frame = 0;
                            DisplayConfig.frameIndex = 0;
                            releaseSprites(4);
                            releaseLevelImages();
                            changeScene(1, true);
                            break;
                        case 15:
                            changeScene(1, true);
                            break;
                        case 17:
                            GameScreen.frame = 0;
                            DisplayConfig.frameIndex = 0;
                            resetPlayTimer();
                            releaseSprites(4);
                            releaseLevelImages();
                            changeScene(1, true);
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Menu navigation in state 2. Up keys 1 and 18 and down keys 6 and 24 scroll the help page
     * when menuState is 2, and otherwise move the highlight; both restart the item scroll
     * animation. Keys 21 and 27 select, and 29 goes back.
     */
    public void handleGameKey(int keycode) {
        switch (keycode) {
            case 1:
            case 18:
                if (menuState == 2) {
                    context.scroller.scroll(true);
                } else {
                    menu.moveUp(menuState);
                }
                menu.scrollTick = 0;
                menu.scrollStep = 0;
                break;
            case 6:
            case 24:
                if (menuState == 2) {
                    context.scroller.scroll(false);
                } else {
                    menu.moveDown(menuState);
                }
                menu.scrollTick = 0;
                menu.scrollStep = 0;
                break;
            case 21:
            case 27:
                handleMenuSelect(keycode);
                break;

            case 29:
                handleSelect();
                break;

            default:
                break;
        }
    }

    /**
     * Back key: follows the page's action link when the page has one.
     */
    void handleSelect() {
        if (menu.hasAction(menuState)) {
            setMenuState(menu.getAction(menuState), false);
        }
    }

    /**
     * Acts on the highlighted item. On page 0, rows whose textId is -1 or -2 do nothing, ids 10
     * and 11 toggle sound, and 21 resumes play. On page 3, a confirm key leaves the scene and
     * frees every asset, while 8 or 21 return at once. Anything not handled follows the item's
     * link to another page, resetting that page only when it differs from the current one.
     */
    public void handleMenuSelect(int keycode) {
        boolean handled = false;
        // Copies the selection from AppContext.selectedIndex before the item is looked up.
        menu.rows[menuState].selected = AppContext.selectedIndex;

        switch (menuState) {
            case 0:
                if (menu.items[menu.rows[menuState].selected].textId != -1
                        && menu.items[menu.rows[menuState].selected].textId != -2) {
                    switch (menu.items[menu.rows[menuState].selected].textId) {

                        // Selecting 10 turns sound off and shows item 11 in its place. Selecting
                        // 11 turns sound back on and plays sound 3.
                        case 10:
                            DisplayConfig.soundItem = 11;
                            AppContext.soundOn = false;
                            context.stopSound();
                            break;
                        case 11:
                            DisplayConfig.soundItem = 10;
                            AppContext.soundOn = true;
                            context.stopSound();
                            context.playSound(3);
                            break;

                        // Resume: resets the clock, unloads the menu assets and returns to state
                        // 4. Setting handled skips the page change below.
                        case 21:
                            handled = true;
                            DisplayConfig.clock.reset();
                            menu.unloadAssets();
                            DisplayConfig.state = 4;
                            DisplayConfig.focus = -1;
                            break;

                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (keycode != 8 && keycode != 21) {
                    DisplayConfig.menuVisible = true;
                    releaseBackground1();
                    releaseBackground2();
                    releaseBackground3();
                    releaseBackground4();

                    releaseLevelImages();
                    GameScreen.frame = 0;
                    DisplayConfig.frameIndex = 0;
                    changeScene(1, true);
                    releaseSprites(4);
                    releaseSprites(2);
                    break;
                }
                return;
            default:
                break;
        }
        if (!handled) {
            // Only rows with an alternate value lead to another page.
            if (menu.hasAltValue(menuState)) {
                int newValue = menu.getValue(menuState);

                boolean reset = false;
                if (newValue != menuState) {
                    reset = true;
                }
                setMenuState(newValue, reset);
            }
        }
    }

    /**
     * Releasing any key during play clears the red banner highlight.
     */
    public void handleKeyRelease(int keycode) {
        switch (DisplayConfig.state) {
            case 4:
                showHitMarks = false;
                break;
            default:
                break;
        }
    }

    /**
     * Splash for state 11: string 6 placed just above the centre, with soft keys 2 and 3.
     */
    void drawSplash(Graphics graphics) {
        int splashY = (DisplayConfig.height >> 1) - 10;
        graphics.setColor(0x000000);
        graphics.fillRect(0,
                0,
                DisplayConfig.width, DisplayConfig.height);
        AppContext.font.drawString(graphics, AppContext.strings.get(6),
                DisplayConfig.width >> 1, splashY, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
        display.drawSoftKeys(2, 3, graphics, false);
    }

    /**
     * Help screen for state 3: title string 16 at the top and the scroller painted below the
     * header.
     */
    public void drawMenuScreen(Graphics graphics) {

        int title_offset = 8;
        graphics.setColor(0x000000);
        graphics.fillRect(0,
                0,
                DisplayConfig.width, DisplayConfig.height);

        String title = AppContext.strings.get(16);
        AppContext.font.setStyle(AppContext.titleStyle);
        AppContext.font.drawString(graphics, title, DisplayConfig.width >> 1,
                title_offset, Graphics.TOP | Graphics.HCENTER);
        context.scroller.paint(graphics, 15
                + DisplayConfig.headerHeight + title_offset, true);


        graphics.setClip(0, 0, DisplayConfig.width, DisplayConfig.height);
        display.drawSoftKeys(57, -1, graphics, false);
    }

    /**
     * Draws the screen for the current state. Gameplay images and a background are loaded first on
     * every frame, whatever the state: background 1, unless debug mode picks one by cheatLevel.
     * States 1, 4, 17 and 18 draw the game, state 2 draws the menu, over the game on pages 1 and
     * 3, and the other states draw full-screen panels.
     */
    void drawCurrentState(Graphics g) {
        loadLevelImages();
        if (DisplayConfig.debug) {
            switch (cheatLevel) {
                case 1:
                    loadBackground1();
                    break;
                case 2:
                    loadBackground2();
                    break;

                case 3:
                    loadBackground3();
                    break;

                case 4:
                    loadBackground4();
                    break;
            }
        } else {
            loadBackground1();
        }
        switch (DisplayConfig.state) {
            case 1:
                drawGame(g);
                break;
            case 2:
                if (menuState == 1 || menuState == 3) {
                    drawGame(g);
                }

                menu.paint(g, menuState);
                break;
            case 3:
                drawMenuScreen(g);
                break;
            case 4:
                drawGame(g);
                break;
            case 7:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                // State 7 updates the high-score table before painting it on every frame.
                DisplayConfig.highScores.update();
                DisplayConfig.highScores.paint(g);
                break;
            case 9:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                DisplayConfig.highScores.draw(g, DisplayConfig.state);
                break;
            case 11:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                drawSplash(g);
                break;
            case 12:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                board.paint(g);
                break;
            case 15:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                drawMessageBox(g, AppContext.strings.get(12));
                break;
            case 16: {
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                AppContext.font.setStyle(AppContext.normalStyle);
                AppContext.textBlock.wrap(AppContext.font, AppContext.strings.get(62), DisplayConfig.width);
                // The message box is two text lines tall and centred vertically, and its text
                // starts half a character width below the box top.
                int boxHeight = AppContext.font.lineHeight("A") << 1;
                int boxY = (DisplayConfig.height >> 1) - (boxHeight >> 1);
                display.fillPanel(g, 0, boxY, DisplayConfig.width, boxHeight, 3815996);
                AppContext.textBlock.draw(g, DisplayConfig.width - AppContext.textBlock.width() >> 1,
                        boxY + (AppContext.font.charWidth('R') >> 1), Graphics.TOP | Graphics.HCENTER);
                display.drawSoftKeys(64, -1, g, false);
                break;
            }
            case 17:
                drawGame(g);
                drawMessageBox(g, AppContext.strings.get(58));
                break;
            case 18:
                drawGame(g);
                drawEmpty(g);
                display.drawSoftKeys(39, -1, g, false);
                break;
            case 20:
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.width, DisplayConfig.height);
                AppContext.font.drawString(g, "GAME WIN", DisplayConfig.width - AppContext.font.stringWidth("GAME WIN") >> 1,
                        DisplayConfig.height >> 1, Graphics.TOP | Graphics.LEFT);
                display.drawSoftKeys(39, -1, g, false);
                break;
            case 21:
                drawMessage(g);
                break;
            default:
                break;
        }


    }

    /**
     * The same centred caption as the other panels, but wrapped to the width minus 2 * arrowInset
     * instead of the 4 * arrowInset used elsewhere.
     */
    public void drawMessageBox(Graphics graphics, String message) {

        AppContext.textBlock.wrap(AppContext.font, message,
                DisplayConfig.width - (ItemList.arrowInset << 1));
        AppContext.font.setStyle(AppContext.normalStyle);
        ItemList.captionHeight = ((AppContext.font.lineHeight("A")
                * AppContext.textBlock.lineCount()) << 1)
                + (ItemList.arrowInset << 1);
        ItemList.captionY = (DisplayConfig.height - ItemList.captionHeight) >> 1;

        display.fillPanel(graphics, 0, ItemList.captionY - ItemList.arrowInset,
                DisplayConfig.width, ItemList.captionHeight, 0x000000);
        AppContext.textBlock.draw(graphics, ItemList.arrowInset,
                ItemList.captionY
                        + ((ItemList.captionHeight
                        - (AppContext.font.lineHeight("A") * AppContext.textBlock
                        .lineCount())) >> 2),
                Graphics.TOP | Graphics.HCENTER);
        display.drawSoftKeys(2, 3, graphics, false);
    }

    public void drawEmpty(Graphics g) {
    }

    /**
     * Only the game state ticks; every other state only draws.
     */
    void updateState() {
        switch (DisplayConfig.state) {
            case 4:
                updateGame();
                break;
            default:
                break;
        }
    }

    void drawGame(Graphics g) {
        drawFrame(g);
    }

    /**
     * Rebuilds the nine anchor points for the current level. Entries 0 to 2 sit on the first row
     * at cageTopY, and entries 3, 6 and 7 on the second row at cageBottomY. Entries 4, 5 and 8 are
     * tied to screen corners. On a 240 by 320 screen, entry 4 is at (205, 288) and entry 5 at
     * (-10, 280).
     */
    public void computeLayout() {
        int cageTopY = 0;
        int cageBottomY = 0;
        int slotA = 0;
        int slotB = 0;
        int slotC = 0;
        int slotD = 0;
        int slotE = 0;
        int slotF = 0;
        if (level == 1) {
            cageTopY = 42;
            cageBottomY = 175;
            slotA = 24;
            slotB = 102;
            slotC = 180;
            slotD = 24;
            slotE = 105;
            slotF = 180;
        } else if (level == 2) {
            cageTopY = 33;
            cageBottomY = 169;
            slotA = 26;
            slotB = 104;
            slotC = 182;
            slotD = 57;
            slotE = 133;
            slotF = 166;
        } else if (level == 3) {
            cageTopY = 50;
            cageBottomY = 114;
            slotA = 58;
            slotB = 133;
            slotC = 166;
            slotD = 19;
            slotE = 103;
            slotF = 188;
        } else if (level == 4) {

            cageTopY = 67;
            cageBottomY = 83;

            slotA = 21;
            slotB = 106;
            slotC = 175;

            slotD = 10;
            slotE = 94;
            slotF = 180;
        }
        yPositions[2] = cageTopY;
        xPositions[2] = slotC;
        yPositions[1] = cageTopY;
        xPositions[1] = slotB;
        yPositions[0] = cageTopY;
        xPositions[0] = slotA;
        yPositions[3] = cageBottomY;
        xPositions[3] = slotF;
        yPositions[6] = cageBottomY;
        xPositions[6] = slotD;
        yPositions[7] = cageBottomY;
        xPositions[7] = slotE;
        xPositions[4] = DisplayConfig.width - 35;
        yPositions[4] = DisplayConfig.height - 32;
        xPositions[8] = DisplayConfig.width - 40;
        yPositions[8] = DisplayConfig.height - 35;
        xPositions[5] = -10;
        yPositions[5] = DisplayConfig.height - 40;
    }

    /**
     * Draws the corner sprites. spritesB[3] goes at anchor 5. At anchor 4 it draws spritesB[0]
     * when showBanner is set, otherwise spritesB[1] 3 pixels higher. The sprite from spritesA is
     * drawn beside anchor 4 when hints are on and bossState is 4 or 8. Both sprite arrays must
     * already be loaded.
     */
    public void drawCounters(Graphics g) {
        computeLayout();
        spritesB[3].draw(g, xPositions[5], yPositions[5], 0);
        if (showBanner) {
            spritesB[0].draw(g, xPositions[4], yPositions[4], 0);
        } else {
            spritesB[1].draw(g, xPositions[4], yPositions[4] - 3, 0);
        }
        if (AppContext.hintsVisible && bossState == 4) {
            spritesA[bossSprite].draw(g, xPositions[4] - 5, yPositions[4] - 8, 0);
        } else if (AppContext.hintsVisible && bossState == 8) {
            spritesA[bossSprite].draw(g, xPositions[4] - 5, yPositions[4] - 5, 0);
        }
    }

    /**
     * Static setter that stores bossState and always selects sprite index 2 for drawCounters.
     */
    public static void setSpecialMode(int bossState) {
        HostageGame.bossState = bossState;
        bossSprite = 2;
    }
}
