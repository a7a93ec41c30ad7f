/*
 * Drives one MIDP canvas through a set of numbered screens: the stop pages of two rooms, a gallery
 * of entries, a tiled map you can pan, a telephone list, a festivals text, the cover and the main
 * menu. Key presses and touch releases end in handleKeyDown, and onResult does the same for a
 * widget that reports back; handleKeyDown sets one direction or fire flag, calls run() to act on
 * it for the current screenState, and asks for a repaint. paint() then draws that same screenState
 * from the shared fields. setState() is the only place that changes screenState: it first releases
 * every widget and most cached images of the old screen, then builds what the new screen needs, so
 * run() and paint() depend on it having run first. Stops, gallery entries and map tiles are loaded
 * lazily inside paint() and dropped again to save memory, while a small history stack plus
 * pendingState, targetX/targetY and hasReturnPoint carry the way back between screens.
 */
package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main canvas of the audio tour. Handles the cover, the main menu, the photo
 * stops of both rooms, the gallery, the map, the telephone directory and the
 * festivals screen.
 */
public final class TourCanvas extends Canvas implements Lifecycle, ResultListener, Runnable {

    /**
     * Used to open web or phone links, to reach the MIDlet for the Display and the download menu,
     * and to shut the application down from the cover and menu screens.
     */
    private AppController controller;

    // Set once the state has been saved; run() then ignores input.
    private boolean shutdown = false;
    // Shows "Cargando..." on the first paint of the map.
    private boolean loading = false;

    // Map hotspot under the centre arrow and the stop / screen it leads to.
    private boolean hotspotHit = false;
    /**
     * Set when a stop is entered from a map hotspot; leaving that stop with OK then reopens the
     * map centred on the stop, and setState clears the flag once it has used it.
     */
    private boolean hasReturnPoint = false;
    /**
     * Stop index of the hotspot that the last map paint found under the centre; run() copies it
     * into both stopIndex and pageIndex when OK is pressed.
     */
    private byte savedIndex;
    /**
     * Screen state of that same hotspot, handed to setState when OK enters it.
     */
    private byte savedState;

    // Input flags set from key events and soft buttons.
    private boolean firePressed = false;
    /**
     * Each flag stays true from handleKeyDown until handleKeyUp for the same game action, so run()
     * acts on every key still held, not only on the newest one.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean upPressed = false;
    private boolean downPressed = false;

    // Origin of the layout area on screen.
    private short originX = 0;
    /**
     * layoutScreen centres a 240x320 area on canvases larger than that and leaves the origin at
     * 0,0 otherwise.
     */
    private short originY = 0;

    // Origin of the 176x220 content frame.
    private short frameX = 0;
    /**
     * layoutScreen centres the frame in the canvas, except on an exact 176x220 screen where it
     * stays at 0,0; on a canvas narrower than 176 px frameX becomes negative.
     */
    private short frameY = 0;
    /**
     * Also the size of one map tile; paint() and run() use the literals 176 and 220 for the tile
     * grid, so the tile artwork and these values must stay equal.
     */
    private static short cellWidth = 176;
    private static short cellHeight = 220;

    // Layout metrics derived from the canvas size.
    private short screenW = 0;
    /**
     * screenW and screenH are the layout size, which layoutScreen may replace with 240 or 320,
     * while canvasW and canvasH keep the real canvas size for full-screen fills and the map
     * centre.
     */
    private short screenH = 0;
    private short canvasW = 0;
    private short canvasH = 0;

    // 0 selects the small background artwork, 1 the large one.
    private byte layoutMode = 0;

    // Map point of the current stop, used to return to it and to draw the route.
    private short targetX;
    private short targetY;

    /**
     * Line offset of a stop's description; it is zero or negative, and each step moves the text 15
     * px up in drawDescription.
     */
    private byte textScroll = 0;
    /**
     * Line offset of the festivals text, kept between 0 and 40 by run(); each step moves the text
     * 30 px up.
     */
    private byte fiestaScroll = 0;

    // Current screen mode.
    private byte screenState = -1;

    // Map pan offset in pixels.
    private short mapOffsetX = 0;
    /**
     * Added to every tile position, so panning towards the lower right makes the offsets negative;
     * run() lets them grow to about 145 px before either edge of the map.
     */
    private short mapOffsetY = 0;

    // Current stop index and navigation state.
    private byte stopIndex = 0;
    /**
     * Index into stopsC for the gallery, kept apart from stopIndex so a round trip to the map
     * comes back to the same entry.
     */
    private byte pageIndex = 0;
    /**
     * 0 shows the photo page of a stop or gallery entry, 1 its text page, which can also hold an
     * open link list.
     */
    private byte subMode = 0;
    /**
     * 10 means the map is opened for browsing hotspots; any other value is the screen the map's OK
     * returns to, and it also makes the map draw a route to targetX/targetY instead of hit-testing
     * hotspots.
     */
    private byte pendingState = 10;

    // Screens to return to.
    private byte[] historyStack;
    /**
     * Number of entries in historyStack; pushHistory stops adding once it reaches historyCapacity.
     */
    private byte historySize = 0;
    private static byte historyCapacity = 10;

    // Currently selected menu / list row.
    private byte menuCursor = 0;
    /**
     * Menu row remembered by setState when leaving the menu, and restored when the menu is built
     * again.
     */
    private byte savedCursor = 0;

    /**
     * Loaded for the cover screen only; setState nulls it on every change and reloads it for state
     * 7.
     */
    private Image coverImage;
    private Image menuTitleImage;
    /**
     * Drawn over a photo, list or festival text inside the content frame; setState loads it for
     * stop, gallery, directory and festival screens and nulls it on every change.
     */
    private Image bgTransparencyImage;

    // Background images; index 0 for the small layout, 1 for the large one.
    private Image[] backgroundImages;
    // Map tiles and their resource paths.
    private Image[][] mapTiles;
    /**
     * Indexed [row][column] like mapTiles; six rows of nine 176x220 tiles make a map of 1584x1320
     * pixels.
     */
    private String[][] mapTilePaths;
    // Map hotspots.
    private ItemInfo[] hotspots;
    private ItemInfo[] webItems;

    // Photo stops; entries are loaded on demand.
    private TourStop[] stopsA;
    /**
     * stopsA holds six entries, stopsB nine and stopsC nineteen; setState clears stopsA and stopsB
     * on each change but keeps stopsC, so a gallery entry survives a trip to the map.
     */
    private TourStop[] stopsB;
    private TourStop[] stopsC;

    /**
     * Arguments are face, style and size: system face, bold (1) or plain (0), and large (16),
     * medium (0) or small (8).
     */
    private static final Font titleFont = Font.getFont(0, 1, 16);
    private static final Font bodyFont = Font.getFont(0, 0, 16);
    private static final Font boldFont = Font.getFont(0, 1, 0);
    private static final Font plainFont = Font.getFont(0, 0, 0);
    private static final Font smallFont = Font.getFont(0, 0, 8);

    // Widgets
    private SoftButton okButton;
    private SoftButton leftButton;
    private SoftButton rightButton;
    private SoftButton upButton;
    private SoftButton downButton;
    /**
     * The three shadow buttons take the place of OK, up and down on a text page, sitting at the
     * bottom centre and in the right-hand corners.
     */
    private SoftButton okShadow;
    private SoftButton upShadow;
    private SoftButton downShadow;
    private PlayButton playButton;
    /**
     * Both reuse the left and right arrow images and fire LEFT and RIGHT, which run() turns into
     * opening the web or the phone list on a text page.
     */
    private SoftButton wwwButton;
    private SoftButton dialButton;
    /**
     * Shown only while a link list or the directory is open; backButton fires LEFT, which closes
     * the list in navigateList.
     */
    private SoftButton okLabelButton;
    private SoftButton backButton;
    /**
     * Appears in the middle of the map while a hotspot lies under the arrow, labelled to enter it
     * with OK.
     */
    private SoftButton enterButton;

    private Image phoneTitle;
    private Image wwwTitle;
    /**
     * pointerReleased hit-tests these in insertion order and fires the first match; setState
     * empties it and refills it for each screen.
     */
    private Vector widgets = new Vector(8);
    /**
     * Exactly one of these two is true while a list is open; phone rows take two text lines, web
     * rows one.
     */
    private boolean showingPhoneLinks;
    private boolean showingWebLinks;
    /**
     * Row whose label scroll was last started; setting it to -1 forces updateScroll to set up
     * scrolling for the current row.
     */
    private short lastSelected;
    private short maxCharIndex;
    /**
     * drawList shows selectedText from scrollStart up to charLimit for a selected label that is
     * too wide; charLimit starts at the number of characters that fit into one row.
     */
    private short charLimit;
    private short scrollStart;
    private char[] selectedText;
    /**
     * Moves the selected long label once a second; cancelled on every list change, when a list
     * closes, and by setState.
     */
    private Timer scrollTimer;

    private Image arrowImage;
    private IconButton volumeUpButton;
    private IconButton volumeDownButton;
    private VolumeController volumeBar;

    /**
     * While true, up and down on a photo page change the volume and every other key is ignored
     * there.
     */
    private boolean paused = false;
    private Image volumeDnImage;
    private Image volumeUpImage;
    private Image barImage;
    /**
     * Filled by the constructor; each row is a ListItem holding a label and a number or web
     * address.
     */
    private Vector phoneDirectory;
    /**
     * Selects which numbered background files are loaded, as /fondoN and /fondo_hiN.
     */
    private int wallpaperIndex;
    /**
     * Runs UpdateTask with this canvas every 100 s while it exists.
     */
    private Timer idleTimer;

    // List currently shown, its title and paging.
    private byte firstVisible;
    /**
     * The list that drawList paints and navigateList moves through; set by showList.
     */
    private Vector listItems;
    private Image listTitleImage;
    /**
     * Rows that fit between the list top and the OK label button, computed by showList for the
     * current row height.
     */
    private byte itemsPerPage;

    /**
     * Builds the data that lasts the whole session: history array, cover, both background sizes,
     * the directory, empty stop arrays, tile paths and hotspots. No widgets are made here, and
     * screenState stays -1 until layoutScreen calls setState(7); paint and run have no case for
     * -1, so they do nothing until then.
     */
    public TourCanvas(AppController controller) throws IOException {
        this.controller = controller;
        historyStack = new byte[historyCapacity];

        coverImage = Image.createImage("/portada.png");
        // The number picks the background pair, e.g. 2 loads /fondo2.jpg and /fondo_hi2.jpg.
        wallpaperIndex = ListItem.wallpaperNumber();
        String suffix = String.valueOf(wallpaperIndex);
        backgroundImages = new Image[2];

        // Both loads share one try, so if the small image fails the large one is never attempted
        // and both slots stay null.
        try {
            backgroundImages[0] = Image.createImage(new StringBuffer("/fondo").append(suffix).append(".jpg").toString());
            backgroundImages[1] = Image.createImage(new StringBuffer("/fondo_hi").append(suffix).append(".jpg").toString());
        } catch (IOException e) {
            // Background images are optional; keep loading the rest.
        }

        // Telephone directory rows (label - number).
        addPhoneEntry("Oficina de Turismo", "95 252 15 31");
        addPhoneEntry("Ayuntamiento", "95 254 84 00");
        addPhoneEntry("Emergencias", "112");
        addPhoneEntry("Policia Local", "95 252 15 45");
        addPhoneEntry("Guardia Civil", "95 252 00 91");
        addPhoneEntry("Protecci\u00f3n Civil", "95 252 48 38");
        addPhoneEntry("Ambulancia", "902 50 50 61");
        addPhoneEntry("Servicio de Taxis1", "95 252 05 37");
        addPhoneEntry("Servicio de Taxis2", "95 252 45 19");
        addPhoneEntry("Estaci\u00f3n Autobuses", "902 42 22 42");
        addPhoneEntry("Cueva de Nerja", "95 252 95 20");
        addPhoneEntry("Ofic. Atn. Ciudadano", "95 254 84 00");
        addPhoneEntry("Cultura Ayto.", "952 52 38 63");
        addPhoneEntry("Deportes Ayto.", "95 252 72 80");
        addPhoneEntry("Centro Inf. Mujer", "95 254 84 52");
        addPhoneEntry("Centro Inf. Juvenil", "95 252 69 16");
        addPhoneEntry("Servicios Sociales", "95 170 70 13");
        addPhoneEntry("Tarjetas 4B", "902 114 400");
        addPhoneEntry("Tar. Servired", "902 192 100");
        addPhoneEntry("Tar. Red 6000", "902 206 000");
        addPhoneEntry("American Express", "902 111 135");
        addPhoneEntry("Dinner\u00b4s Club", "901 101 011");
        addPhoneEntry("Gu\u00eda realizada por", "www.tourvox.example");
        addPhoneEntry("Tourvox", "900 000 000");

        // The sizes 6, 9 and 19 must match the wrap counts in run() and the case labels of
        // loadStopA, loadStopB and loadStopC.
        stopsA = new TourStop[6];
        stopsB = new TourStop[9];
        stopsC = new TourStop[19];

        // Tile [r][c] is the file '/' + r + c + '.gif', row digit first; paint() loads only the
        // few near the screen centre.
        mapTiles = new Image[6][9];
        mapTilePaths = new String[6][9];
        mapTilePaths[0][0] = "/00.gif";
        mapTilePaths[0][1] = "/01.gif";
        mapTilePaths[0][2] = "/02.gif";
        mapTilePaths[0][3] = "/03.gif";
        mapTilePaths[0][4] = "/04.gif";
        mapTilePaths[0][5] = "/05.gif";
        mapTilePaths[0][6] = "/06.gif";
        mapTilePaths[0][7] = "/07.gif";
        mapTilePaths[0][8] = "/08.gif";
        mapTilePaths[1][0] = "/10.gif";
        mapTilePaths[1][1] = "/11.gif";
        mapTilePaths[1][2] = "/12.gif";
        mapTilePaths[1][3] = "/13.gif";
        mapTilePaths[1][4] = "/14.gif";
        mapTilePaths[1][5] = "/15.gif";
        mapTilePaths[1][6] = "/16.gif";
        mapTilePaths[1][7] = "/17.gif";
        mapTilePaths[1][8] = "/18.gif";
        mapTilePaths[2][0] = "/20.gif";
        mapTilePaths[2][1] = "/21.gif";
        mapTilePaths[2][2] = "/22.gif";
        mapTilePaths[2][3] = "/23.gif";
        mapTilePaths[2][4] = "/24.gif";
        mapTilePaths[2][5] = "/25.gif";
        mapTilePaths[2][6] = "/26.gif";
        mapTilePaths[2][7] = "/27.gif";
        mapTilePaths[2][8] = "/28.gif";
        mapTilePaths[3][0] = "/30.gif";
        mapTilePaths[3][1] = "/31.gif";
        mapTilePaths[3][2] = "/32.gif";
        mapTilePaths[3][3] = "/33.gif";
        mapTilePaths[3][4] = "/34.gif";
        mapTilePaths[3][5] = "/35.gif";
        mapTilePaths[3][6] = "/36.gif";
        mapTilePaths[3][7] = "/37.gif";
        mapTilePaths[3][8] = "/38.gif";
        mapTilePaths[4][0] = "/40.gif";
        mapTilePaths[4][1] = "/41.gif";
        mapTilePaths[4][2] = "/42.gif";
        mapTilePaths[4][3] = "/43.gif";
        mapTilePaths[4][4] = "/44.gif";
        mapTilePaths[4][5] = "/45.gif";
        mapTilePaths[4][6] = "/46.gif";
        mapTilePaths[4][7] = "/47.gif";
        mapTilePaths[4][8] = "/48.gif";
        mapTilePaths[5][0] = "/50.gif";
        mapTilePaths[5][1] = "/51.gif";
        mapTilePaths[5][2] = "/52.gif";
        mapTilePaths[5][3] = "/53.gif";
        mapTilePaths[5][4] = "/54.gif";
        mapTilePaths[5][5] = "/55.gif";
        mapTilePaths[5][6] = "/56.gif";
        mapTilePaths[5][7] = "/57.gif";
        mapTilePaths[5][8] = "/58.gif";
        // Only hotspots is hit-tested by paint(); its entries carry the stop index and target
        // screen that OK on the map uses.
        hotspots = new ItemInfo[6];
        webItems = new ItemInfo[9];

        // Map hotspots with their map position, stop index and target screen.
        hotspots[0] = new ItemInfo("Ermita de las Angustias", "", "", 807, 730, (byte) 3, (byte) 0);
        hotspots[1] = new ItemInfo("Acantilados de Maro", "", "", 1306, 1201, (byte) 9, (byte) 0);
        hotspots[2] = new ItemInfo("Fuente Cantarero", "", "", 1005, 627, (byte) 6, (byte) 0);
        hotspots[3] = new ItemInfo("Cueva de Nerja", "", "", 291, 560, (byte) 0, (byte) 0);
        hotspots[4] = new ItemInfo("Rapto de Europa", "", "", 428, 646, (byte) 11, (byte) 0);
        hotspots[5] = new ItemInfo("Barco de Chanquete", "", "", 399, 827, (byte) 2, (byte) 0);
        webItems[0] = new ItemInfo("Ermita de las Angustias", "", "", 807, 730, (byte) 3, (byte) 0);
        webItems[1] = new ItemInfo("Acantilados de Maro", "", "", 1306, 1201, (byte) 9, (byte) 0);
        webItems[2] = new ItemInfo("Fuente Cantarero", "", "", 1005, 627, (byte) 6, (byte) 0);
        webItems[3] = new ItemInfo("Cueva de Nerja", "", "", 291, 560, (byte) 0, (byte) 0);
        webItems[4] = new ItemInfo("Rapto de Europa", "", "", 428, 646, (byte) 11, (byte) 0);
        webItems[5] = new ItemInfo("Barco de Chanquete", "", "", 399, 827, (byte) 2, (byte) 0);
        webItems[6] = new ItemInfo("Fuente de Europa", "", "", 577, 817, (byte) 5, (byte) 0);
        webItems[7] = new ItemInfo("La Torrecilla", "", "", 218, 1194, (byte) 12, (byte) 0);
        webItems[8] = new ItemInfo("Balc\u00f3n de Europa", "", "", 827, 1237, (byte) 1, (byte) 0);
    }

    /**
     * Stops the idle timer started by {@link #startIdle()}.
     */
    public final void cancelIdle() {
        // Nulling the field after cancel lets startIdle build a fresh Timer, since a cancelled
        // java.util.Timer accepts no further tasks.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * Starts the idle timer, firing every 100 seconds.
     */
    public final void startIdle() {
        // The task first runs 100 s after this call and then every 100 s; each call stores a new
        // Timer in idleTimer.
        UpdateTask idleTask = new UpdateTask(this);
        idleTimer = new Timer();
        idleTimer.schedule(idleTask, 100000, 100000);
    }

    /**
     * Creates the directory vector on first use and appends one row per call, keeping the call
     * order as the display order.
     */
    private void addPhoneEntry(String label, String url) {
        if (phoneDirectory == null) {
            phoneDirectory = new Vector();
        }

        ListItem entry = new ListItem(label, url);
        // Labels at least 164 px wide in the bold font are flagged, so drawList left-aligns them
        // and updateScroll animates them when selected.
        entry.setNeedsScroll(isTooWide(label));
        phoneDirectory.addElement(entry);
    }

    /**
     * Handles the pressed keys for the current screen.
     */
    public final void run() {
        // Once saveState has set shutdown, every later call returns here without touching any
        // state.
        if (shutdown) {
            return;
        }

        // Several flags may be set at once and each case checks them in sequence, so on one pass
        // OK can change screen and a later check still acts on the same flags.
        switch (screenState) {
            case 0: {
                // Room 1 stops. Left / right change the stop, down shows the text.
                if (subMode == 0) {
                    // With paused set only up and down act, raising or lowering the volume bar;
                    // the return skips OK and the arrows.
                    if (paused) {
                        if (upPressed) {
                            volumeBar.increase();
                        } else if (downPressed) {
                            volumeBar.decrease();
                        }
                        return;
                    }

                    // OK leaves the stop: playback stops and, if the stop was entered from a map
                    // hotspot, pendingState 10 and the stop's map point make setState reopen the
                    // map in browsing mode centred on it.
                    if (firePressed) {
                        closeVolume();

                        if (hasReturnPoint) {
                            pendingState = 10;
                            targetX = (short) stopsA[stopIndex].getMapX();
                            targetY = (short) stopsA[stopIndex].getMapY();
                        }

                        // Precondition: a screen was pushed before this stop opened; the menu
                        // pushes 8 and the map pushes 2, so OK returns to whichever opened it.
                        setState(popHistory(), false);
                    }

                    // Down switches to the text page and stops playback first so audio does not
                    // run behind the text.
                    if (downPressed) {
                        closeVolume();
                        subMode = 1;

                        // The photo page's arrows, OK and down are hidden and disabled so neither
                        // taps nor painting reach them on the text page.
                        upButton.setEnabled(false).setVisible(false);
                        leftButton.setEnabled(false).setVisible(false);
                        rightButton.setEnabled(false).setVisible(false);
                        okButton.setEnabled(false).setVisible(false);
                        downButton.setEnabled(false).setVisible(false);

                        okShadow.setEnabled(true).setVisible(true);
                        upShadow.setEnabled(true).setVisible(true);
                        downShadow.setEnabled(true).setVisible(true);

                        // The www button appears only when this stop has at least one web link;
                        // the same rule for phone links follows.
                        Vector webLinks = stopsA[stopIndex].getWebLinks();
                        boolean hasWeb = webLinks != null && webLinks.size() > 0;
                        wwwButton.setEnabled(hasWeb).setVisible(hasWeb);

                        Vector phoneLinks = stopsA[stopIndex].getPhoneLinks();
                        boolean hasPhone = phoneLinks != null && phoneLinks.size() > 0;
                        dialButton.setEnabled(hasPhone).setVisible(hasPhone);

                        // Both list flags are cleared so the text page opens without a list even
                        // if one was open before.
                        showingWebLinks = false;
                        showingPhoneLinks = false;
                    }

                    // Wraps over the six stops: right from 5 goes to 0, left from 0 goes to 5;
                    // textScroll goes back to 0 so the next text starts at its top, and paint
                    // loads the new stop through loadStopA.
                    if (rightPressed || leftPressed) {
                        if (rightPressed) {
                            stopIndex = (byte) ((stopIndex + 1) % 6);
                            textScroll = 0;
                        }

                        if (leftPressed) {
                            if (stopIndex > 0) {
                                stopIndex--;
                            } else {
                                stopIndex = (byte) (6 - 1);
                            }
                            textScroll = 0;
                        }

                        // Stops playback so the previous stop's audio does not go on under the new
                        // photo.
                        closeVolume();
                    }
                } else if (showingPhoneLinks || showingWebLinks) {
                    // An open link list takes all keys until it is closed or a row is chosen.
                    navigateList();
                } else {
                    // OK on the text page returns to the photo page: the arrows come back, shadows
                    // and list buttons go, and any label scrolling stops.
                    if (firePressed) {
                        subMode = 0;
                        leftButton.setEnabled(true).setVisible(true);
                        upButton.setEnabled(true).setVisible(true);
                        rightButton.setEnabled(true).setVisible(true);
                        okButton.setEnabled(true).setVisible(true);
                        downButton.setEnabled(true).setVisible(true);

                        okShadow.setEnabled(false).setVisible(false);
                        upShadow.setEnabled(false).setVisible(false);
                        downShadow.setEnabled(false).setVisible(false);
                        backButton.setEnabled(false).setVisible(false);
                        okLabelButton.setEnabled(false).setVisible(false);
                        cancelScroll();
                    }

                    // Down moves the text up one line while lines remain below the first ten; with
                    // 19 lines textScroll can fall from 0 to -9.
                    if (downPressed && stopsA[stopIndex].getLineCount() > 10 && stopsA[stopIndex].getLineCount() - 10 + textScroll > 0) {
                        textScroll--;
                    }

                    // Up moves back towards the first line and stops at 0.
                    if (upPressed && stopsA[stopIndex].getLineCount() > 10 && textScroll < 0) {
                        textScroll++;
                    }

                    // Left opens the web list and right the phone list; if both are held, right
                    // runs last and its list and header win.
                    if (leftPressed || rightPressed) {
                        Vector links = null;
                        Image header = null;

                        if (leftPressed) {
                            links = stopsA[stopIndex].getWebLinks();
                            showingWebLinks = links != null && links.size() > 0;
                            header = wwwTitle;
                        }

                        if (rightPressed) {
                            links = stopsA[stopIndex].getPhoneLinks();
                            showingPhoneLinks = links != null && links.size() > 0;
                            header = phoneTitle;
                        }

                        // The list opens only when the chosen stop has entries; menuCursor 0 and
                        // lastSelected -1 make showList start on the first row and restart label
                        // scrolling for it.
                        if (showingWebLinks || showingPhoneLinks) {
                            menuCursor = 0;
                            okLabelButton.setEnabled(true).setVisible(true);
                            backButton.setEnabled(true).setVisible(true);
                            lastSelected = -1;
                            showList(links, header);
                        }
                    }
                }
                break;
            }
            case 1: {
                // Room 2 stops. Same handling as room 1 with nine stops.
                if (subMode == 0) {
                    if (paused) {
                        if (upPressed) {
                            volumeBar.increase();
                        } else if (downPressed) {
                            volumeBar.decrease();
                        }
                        return;
                    }

                    if (firePressed) {
                        closeVolume();

                        if (hasReturnPoint) {
                            pendingState = 10;
                            targetX = (short) stopsB[stopIndex].getMapX();
                            targetY = (short) stopsB[stopIndex].getMapY();
                        }

                        // Precondition as for room 1: something was pushed before this stop
                        // opened.
                        setState(popHistory(), false);
                    }

                    if (downPressed) {
                        closeVolume();
                        subMode = 1;

                        upButton.setEnabled(false).setVisible(false);
                        leftButton.setEnabled(false).setVisible(false);
                        rightButton.setEnabled(false).setVisible(false);
                        okButton.setEnabled(false).setVisible(false);
                        downButton.setEnabled(false).setVisible(false);

                        okShadow.setEnabled(true).setVisible(true);
                        upShadow.setEnabled(true).setVisible(true);
                        downShadow.setEnabled(true).setVisible(true);

                        Vector webLinks = stopsB[stopIndex].getWebLinks();
                        boolean hasWeb = webLinks != null && webLinks.size() > 0;
                        wwwButton.setEnabled(hasWeb).setVisible(hasWeb);

                        Vector phoneLinks = stopsB[stopIndex].getPhoneLinks();
                        boolean hasPhone = phoneLinks != null && phoneLinks.size() > 0;
                        dialButton.setEnabled(hasPhone).setVisible(hasPhone);

                        showingWebLinks = false;
                        showingPhoneLinks = false;
                    }

                    if (rightPressed || leftPressed) {
                        if (rightPressed) {
                            // Wraps over the nine stops: right from 8 goes to 0, left from 0 goes
                            // to 8.
                            stopIndex = (byte) ((stopIndex + 1) % 9);
                            textScroll = 0;
                        }

                        if (leftPressed) {
                            if (stopIndex > 0) {
                                stopIndex--;
                            } else {
                                stopIndex = (byte) (9 - 1);
                            }
                            textScroll = 0;
                        }

                        closeVolume();
                    }
                } else if (showingPhoneLinks || showingWebLinks) {
                    navigateList();
                } else {
                    if (firePressed) {
                        subMode = 0;
                        leftButton.setEnabled(true).setVisible(true);
                        upButton.setEnabled(true).setVisible(true);
                        rightButton.setEnabled(true).setVisible(true);
                        okButton.setEnabled(true).setVisible(true);
                        downButton.setEnabled(true).setVisible(true);

                        okShadow.setEnabled(false).setVisible(false);
                        upShadow.setEnabled(false).setVisible(false);
                        downShadow.setEnabled(false).setVisible(false);
                        backButton.setEnabled(false).setVisible(false);
                        okLabelButton.setEnabled(false).setVisible(false);
                        cancelScroll();
                    }

                    if (downPressed && stopsB[stopIndex].getLineCount() > 10 && stopsB[stopIndex].getLineCount() - 10 + textScroll > 0) {
                        textScroll--;
                    }

                    if (upPressed && stopsB[stopIndex].getLineCount() > 10 && textScroll < 0) {
                        textScroll++;
                    }

                    if (leftPressed || rightPressed) {
                        Vector links = null;
                        Image header = null;

                        if (leftPressed) {
                            links = stopsB[stopIndex].getWebLinks();
                            showingWebLinks = links != null && links.size() > 0;
                            header = wwwTitle;
                        }

                        if (rightPressed) {
                            links = stopsB[stopIndex].getPhoneLinks();
                            showingPhoneLinks = links != null && links.size() > 0;
                            header = phoneTitle;
                        }

                        if (showingWebLinks || showingPhoneLinks) {
                            menuCursor = 0;
                            okLabelButton.setEnabled(true).setVisible(true);
                            backButton.setEnabled(true).setVisible(true);
                            lastSelected = -1;
                            showList(links, header);
                        }
                    }
                }
                break;
            }
            case 2: {
                // Map: OK enters the hotspot under the arrow or goes back,
                // the arrow keys pan the map.
                if (firePressed) {
                    // In browsing mode OK enters the hotspot found by the last paint and pushes 2
                    // so that stop's OK comes back to the map; with no hotspot under the arrow it
                    // goes to the menu.
                    if (pendingState == 10) {
                        if (hotspotHit) {
                            // The same index goes to stopIndex and pageIndex, so the target screen
                            // finds it whichever one it reads.
                            stopIndex = savedIndex;
                            pageIndex = savedIndex;
                            hasReturnPoint = true;
                            pushHistory((byte) 2);
                            setState(savedState, false);
                        } else {
                            setState((byte) 8, false);
                        }
                    } else {
                        // In route mode OK goes back to the screen that opened the map, e.g. 5 for
                        // a gallery entry.
                        setState(pendingState, false);
                    }
                }

                // Pan the map; clamp to the map bounds.
                if (rightPressed && mapOffsetX >= -1584 + screenW - 130) {
                    mapOffsetX -= 15;
                }

                if (leftPressed && mapOffsetX <= 130) {
                    mapOffsetX += 15;
                }

                // The same rule on the 1320 px height: with screenH 320 down is allowed while the
                // offset is at least -1130.
                if (downPressed && mapOffsetY >= -1320 + screenH - 130) {
                    mapOffsetY -= 15;
                }

                if (upPressed && mapOffsetY <= 130) {
                    mapOffsetY += 15;
                }
                break;
            }
            case 4: {
                // Telephone directory: left returns to the menu, OK opens the entry.
                if (leftPressed) {
                    setState((byte) 8, false);
                } else if (firePressed) {
                    String url = ((ListItem) phoneDirectory.elementAt(menuCursor)).getValue().trim();
                    int linkType = url.startsWith("www.") ? 1 : 2;
                    // Cleared before handing the link over so a later run() does not act on the
                    // same OK again.
                    firePressed = false;
                    controller.openLink(linkType, url);
                } else {
                    // Up and down move through the directory like any other link list.
                    navigateList();
                }
                break;
            }
            case 5: {
                // Gallery: up shows the place on the map,
                // left / right page through the entries.
                if (subMode == 0) {
                    // OK leaves the entry; an entry reached from a map hotspot reopens the map
                    // centred on its map point.
                    if (firePressed) {
                        if (hasReturnPoint) {
                            pendingState = 10;
                            targetX = (short) stopsC[pageIndex].getMapX();
                            targetY = (short) stopsC[pageIndex].getMapY();
                        }

                        setState(popHistory(), false);
                    }

                    // Up opens the map in route mode: pendingState 5 sends the map's OK back here,
                    // and pageIndex plus the kept stopsC entry restore the same page.
                    if (upPressed) {
                        pendingState = 5;
                        targetX = (short) stopsC[pageIndex].getMapX();
                        targetY = (short) stopsC[pageIndex].getMapY();
                        setState((byte) 2, false);
                    }

                    // Down switches to the text page; www and dial appear only when the entry has
                    // web or phone links.
                    if (downPressed) {
                        subMode = 1;

                        upButton.setEnabled(false).setVisible(false);
                        leftButton.setEnabled(false).setVisible(false);
                        rightButton.setEnabled(false).setVisible(false);
                        okButton.setEnabled(false).setVisible(false);
                        downButton.setEnabled(false).setVisible(false);

                        okShadow.setEnabled(true).setVisible(true);
                        upShadow.setEnabled(true).setVisible(true);
                        downShadow.setEnabled(true).setVisible(true);

                        Vector webLinks = stopsC[pageIndex].getWebLinks();
                        boolean hasWeb = webLinks != null && webLinks.size() > 0;
                        wwwButton.setEnabled(hasWeb).setVisible(hasWeb);

                        Vector phoneLinks = stopsC[pageIndex].getPhoneLinks();
                        boolean hasPhone = phoneLinks != null && phoneLinks.size() > 0;
                        dialButton.setEnabled(hasPhone).setVisible(hasPhone);
                    }

                    // Wraps over the 19 entries: right from 18 goes to 0, left from 0 goes to 18.
                    if (rightPressed) {
                        pageIndex = (byte) ((pageIndex + 1) % 19);
                        textScroll = 0;
                    }

                    if (leftPressed) {
                        if (pageIndex > 0) {
                            pageIndex--;
                        } else {
                            pageIndex = (byte) (19 - 1);
                        }
                        textScroll = 0;
                    }
                } else if (showingPhoneLinks || showingWebLinks) {
                    navigateList();
                } else {
                    if (firePressed) {
                        subMode = 0;
                        leftButton.setEnabled(true).setVisible(true);
                        upButton.setEnabled(true).setVisible(true);
                        rightButton.setEnabled(true).setVisible(true);
                        okButton.setEnabled(true).setVisible(true);
                        downButton.setEnabled(true).setVisible(true);

                        okShadow.setEnabled(false).setVisible(false);
                        upShadow.setEnabled(false).setVisible(false);
                        downShadow.setEnabled(false).setVisible(false);
                        backButton.setEnabled(false).setVisible(false);
                        okLabelButton.setEnabled(false).setVisible(false);
                        cancelScroll();
                    }

                    if (downPressed && stopsC[pageIndex].getLineCount() > 10 && stopsC[pageIndex].getLineCount() - 10 + textScroll > 0) {
                        textScroll--;
                    }

                    if (upPressed && stopsC[pageIndex].getLineCount() > 10 && textScroll < 0) {
                        textScroll++;
                    }

                    if (leftPressed || rightPressed) {
                        Vector links = null;
                        Image header = null;

                        if (leftPressed) {
                            links = stopsC[pageIndex].getWebLinks();
                            showingWebLinks = links != null && links.size() > 0;
                            header = wwwTitle;
                        }

                        if (rightPressed) {
                            links = stopsC[pageIndex].getPhoneLinks();
                            showingPhoneLinks = links != null && links.size() > 0;
                            header = phoneTitle;
                        }

                        if (showingWebLinks || showingPhoneLinks) {
                            menuCursor = 0;
                            okLabelButton.setEnabled(true).setVisible(true);
                            backButton.setEnabled(true).setVisible(true);
                            lastSelected = -1;
                            showList(links, header);
                        }
                    }
                }
                break;
            }
            case 6: {
                // Festivals screen: OK returns to the menu, up / down
                // scroll the festival text.
                if (firePressed) {
                    // OK on the festivals screen goes straight to the menu without touching the
                    // history stack.
                    setState((byte) 8, false);
                }

                // At the limit the text is shifted 40 × 30 = 1200 px, which brings the last line,
                // drawn unshifted at frameY + 1351, up to frameY + 151.
                if (downPressed && fiestaScroll < 40) {
                    fiestaScroll++;
                }

                if (upPressed && fiestaScroll > 0) {
                    fiestaScroll--;
                }
                break;
            }
            case 7: { // Cover screen.
                // Left calls onDestroy on the controller and then asks it to exit; an exception
                // from the MIDlet state change is only printed.
                if (leftPressed) {
                    // Left soft key ("Salir").
                    try {
                        controller.onDestroy();
                        controller.exitApp();
                    } catch (MIDletStateChangeException ex) {
                        ex.printStackTrace();
                    }
                }
                // OK opens the menu without pushing history; the menu is the bottom of the stack.
                if (firePressed) {
                    setState((byte) 8, false);
                }
                break;
            }
            case 8: { // Main menu. OK opens the selected entry, left ("Salir") leaves.
                if (leftPressed) {
                    try {
                        controller.onDestroy();
                        controller.exitApp();
                    } catch (MIDletStateChangeException ex) {
                        ex.printStackTrace();
                    }
                }
                // The cursor wraps over the three rows: up from 0 goes to 2, down from 2 goes to
                // 0.
                if (upPressed) {
                    if (menuCursor == 0) {
                        menuCursor = 2;
                    } else {
                        menuCursor--;
                    }
                }

                if (downPressed) {
                    menuCursor = (byte) ((menuCursor + 1) % 3);
                }

                if (firePressed) {
                    // Row 2 hands control to the MIDlet's own menu and this canvas keeps its
                    // state.
                    if (menuCursor == 2) {
                        try {
                            ((CuellarMIDlet) controller.getMIDlet()).showMenu();
                        } catch (MIDletStateChangeException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Rows 0 and 1 are also the state numbers of room 1 and room 2;
                        // pendingState 10 makes any later map visit start in browsing mode, and 8
                        // is pushed so the room's OK returns here.
                        pendingState = 10;
                        pushHistory((byte) 8);
                        setState(menuCursor, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws only the current screenState. Full screens first fill the canvas black, then draw the
     * background for layoutMode and the content frame on top. Anchor values are the MIDP Graphics
     * constants: 20 top-left, 17 top-centre, 24 top-right, 65, 68 and 72 baseline centre, left and
     * right, 3 fully centred.
     */
    protected final void paint(Graphics g) {
        switch (screenState) {
            case 0: { // Room 1 stop: photo, title and buttons, or the text, or a link list.
                // The stop's image and text are created here on first paint, so a stop index
                // change in run() is enough for the new stop to appear.
                loadStopA(stopIndex);

                if (subMode == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(0);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                    g.drawImage(stopsA[stopIndex].getImage(), frameX, frameY, 20);
                    g.setFont(titleFont);
                    g.setColor(0);
                    // Each text is drawn in black one pixel lower and to the right, then in colour
                    // on top, which gives it a drop shadow.
                    g.drawString(stopsA[stopIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42 + 1, 17);
                    g.drawString(stopsA[stopIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63 + 1, 17);

                    g.setColor(11453647);
                    g.drawString(stopsA[stopIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42, 17);
                    g.drawString(stopsA[stopIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63, 17);
                    leftButton.draw(g);
                    rightButton.draw(g);
                    okButton.draw(g);
                    downButton.draw(g);
                    g.setFont(plainFont);
                    g.setColor(0);
                    g.drawString("Sig.", originX + screenW - 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 72);
                    g.drawString("Ant.", originX + 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 42 - 21 + 1, 65);
                    g.drawString("Foto", originX + screenW / 2 + 1, originY + screenH - 21 + 1, 65);
                    // Shows the position, e.g. "3/6" for the third of six stops; the same string
                    // is drawn again in white below.
                    g.drawString(String.valueOf(stopIndex + 1).concat("/".concat(String.valueOf(6))), originX + screenW - 5 + 1, originY + 5 + 1, 24);

                    g.setColor(16777215);
                    g.drawString("Sig.", originX + screenW - 5, originY + screenH / 2 - 21 + 1, 72);
                    g.drawString("Ant.", originX + 5, originY + screenH / 2 - 21 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 42 - 21, 65);
                    g.drawString("Foto", originX + screenW / 2 + 1, originY + screenH - 21, 65);
                    g.drawString(String.valueOf(stopIndex + 1).concat("/".concat(String.valueOf(6))), originX + screenW - 5, originY + 5, 24);

                    // Player and volume widgets are drawn last so they sit above the labels.
                    playButton.draw(g);
                    volumeDownButton.draw(g);
                    volumeUpButton.draw(g);
                    volumeBar.draw(g);
                    break;
                }

                // Text page: the photo stays visible behind the translucent layer and the
                // description scrolls by textScroll.
                if (!showingPhoneLinks && !showingWebLinks) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(16777215);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);

                    // Photo behind a translucent layer for the text.
                    g.drawImage(stopsA[stopIndex].getImage(), frameX, frameY, 20);
                    g.drawImage(bgTransparencyImage, frameX, frameY, 20);
                    g.setFont(plainFont);
                    okShadow.draw(g);
                    upShadow.draw(g);
                    downShadow.draw(g);
                    wwwButton.draw(g);
                    dialButton.draw(g);
                    g.setColor(0);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                    g.setColor(16777215);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 21 - 5, 65);

                    drawDescription(g, stopsA[stopIndex].getDescription(), textScroll);
                    break;
                }

                // With a link list open the whole screen becomes the list.
                drawList(g);
                break;
            }
            case 1: { // Room 2 stop: photo, title and buttons, or the text, or a link list.
                // Same layout as room 1, drawing stopsB and a count out of nine.
                loadStopB(stopIndex);

                if (subMode == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(0);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                    g.drawImage(stopsB[stopIndex].getImage(), frameX, frameY, 20);
                    g.setFont(titleFont);
                    g.setColor(0);
                    g.drawString(stopsB[stopIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42 + 1, 17);
                    g.drawString(stopsB[stopIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63 + 1, 17);

                    g.setColor(11453647);
                    g.drawString(stopsB[stopIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42, 17);
                    g.drawString(stopsB[stopIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63, 17);
                    leftButton.draw(g);
                    rightButton.draw(g);
                    okButton.draw(g);
                    downButton.draw(g);
                    g.setFont(plainFont);
                    g.setColor(0);
                    g.drawString("Sig.", originX + screenW - 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 72);
                    g.drawString("Ant.", originX + 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 42 - 21 + 1, 65);
                    g.drawString("Foto", originX + screenW / 2 + 1, originY + screenH - 21 + 1, 65);
                    g.drawString(String.valueOf(stopIndex + 1).concat("/".concat(String.valueOf(9))), originX + screenW - 5 + 1, originY + 5 + 1, 24);

                    g.setColor(16777215);
                    g.drawString("Sig.", originX + screenW - 5, originY + screenH / 2 - 21 + 1, 72);
                    g.drawString("Ant.", originX + 5, originY + screenH / 2 - 21 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 42 - 21, 65);
                    g.drawString("Foto", originX + screenW / 2 + 1, originY + screenH - 21, 65);
                    g.drawString(String.valueOf(stopIndex + 1).concat("/".concat(String.valueOf(9))), originX + screenW - 5, originY + 5, 24);

                    playButton.draw(g);
                    volumeDownButton.draw(g);
                    volumeUpButton.draw(g);
                    volumeBar.draw(g);
                    break;
                }

                if (!showingPhoneLinks && !showingWebLinks) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(16777215);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);

                    // Photo behind a translucent layer for the text.
                    g.drawImage(stopsB[stopIndex].getImage(), frameX, frameY, 20);
                    g.drawImage(bgTransparencyImage, frameX, frameY, 20);
                    g.setFont(plainFont);
                    okShadow.draw(g);
                    upShadow.draw(g);
                    downShadow.draw(g);
                    wwwButton.draw(g);
                    dialButton.draw(g);
                    g.setColor(0);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                    g.setColor(16777215);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 21 - 5, 65);

                    drawDescription(g, stopsB[stopIndex].getDescription(), textScroll);
                    break;
                }

                drawList(g);
                break;
            }
            case 2: {
                // Set by setState for the map; handleKeyDown paints this frame at once and then
                // clears the flag, so the tile loading below happens on the following paint.
                if (loading) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenW, screenH);
                    g.setColor(16777215);
                    g.drawString("Cargando...", originX + screenW / 2, originY + screenH / 2, 65);
                    return;
                }

                // Map tile under the centre of the screen.
                byte centerCol = (byte) ((screenW / 2 - mapOffsetX) / 176);
                byte centerRow = (byte) ((screenH / 2 - mapOffsetY) / 220);
                try {
                    // Evict tiles that are more than one cell away.
                    for (byte row = 0; row < 6; row++) {
                        for (byte col = 0; col < 9; col++) {
                            if (abs(centerRow - row) > 1 || abs(centerCol - col) > 1) {
                                mapTiles[row][col] = null;
                            }
                        }
                    }

                    // Load the centre tile and its direct neighbours.
                    for (byte row = 0; row < 6; row++) {
                        // Missing tiles in the 3x3 block around the centre are loaded; a failed
                        // load stops the loop, leaving the rest of the block empty until a later
                        // paint.
                        for (byte col = 0; col < 9; col++) {
                            if (abs(centerRow - row) <= 1 && abs(centerCol - col) <= 1
                                    && mapTiles[row][col] == null) {
                                mapTiles[row][col] = Image.createImage(mapTilePaths[row][col]);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Drawing is clipped to the 176x220 or 240x320 area so tiles do not spill outside
                // the layout.
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                if (layoutMode == 0) {
                    g.clipRect(originX, originY, cellWidth, cellHeight);
                } else {
                    g.clipRect(originX, originY, 240, 320);
                }

                // Paint every cached tile at its map position.
                for (byte row = 0; row < 6; row++) {
                    for (byte col = 0; col < 9; col++) {
                        if (mapTiles[row][col] != null) {
                            g.drawImage(mapTiles[row][col],
                                    originX + col * 176 + mapOffsetX,
                                    originY + row * 220 + mapOffsetY,
                                    20);
                        }
                    }
                }

                // Centre cursor arrow.
                g.setColor(5614165);
                // The arrow is drawn from just past the canvas centre, marking the point the
                // hotspot test uses.
                g.drawImage(arrowImage, canvasW / 2 + 1, canvasH / 2 + 1, 20);

                // Browsing mode recomputes hotspotHit on every paint, so run() acts on what the
                // user last saw.
                if (pendingState == 10) {
                    // Hit-test the hotspots against the centre of the screen.
                    hotspotHit = false;
                    boolean hit;
                    boolean anyHit = false;

                    for (byte j = 0; j < hotspots.length; j++) {
                        // Map position plus pan offset, and current screen centre.
                        int entryX = hotspots[j].getX() + mapOffsetX;
                        int entryY = hotspots[j].getY() + mapOffsetY;

                        int centerX = screenW / 2;
                        int centerY = screenH / 2;

                        // Centre lies within the 35 px hotspot when both distance sums are 35.
                        int distX = Math.abs(centerX - entryX) + Math.abs(centerX - (entryX + 35));
                        int distY = Math.abs(centerY - entryY) + Math.abs(centerY - (entryY + 35));

                        if (distX == 35 && distY == 35) {
                            System.out.println(true);
                            hit = true;
                        } else {
                            System.out.println(false);
                            hit = false;
                        }

                        // Later hotspots overwrite savedIndex and savedState, so when two overlap
                        // the centre the one later in the array is entered.
                        if (hit) {
                            hotspotHit = true;
                            savedIndex = hotspots[j].getStopIndex();
                            savedState = hotspots[j].getTargetState();

                            // Black shadow, then the white bubble on top.
                            g.setColor(0);
                            if (layoutMode == 1) {
                                g.fillRect(
                                        originX + screenW / 8 + 1,
                                        originY + screenH / 8 + 1,
                                        6 * screenW / 8 + 1,
                                        2 * screenH / 8 + 1);
                            } else {
                                g.fillRect(
                                        originX,
                                        originY + screenH / 8 + 1,
                                        screenW,
                                        2 * screenH / 8 + 1);
                            }
                            // The triangle joins the bubble's lower edge to the screen centre,
                            // e.g. from (90, 80) and (150, 80) down to (120, 160).
                            g.fillTriangle(
                                    originX + screenW / 2 + 2,
                                    originY + screenH / 2 + 2,
                                    originX + screenW / 2 - screenW / 8 + 2,
                                    originY + 2 * screenH / 8 + 2,
                                    originX + screenW / 2 + screenW / 8 + 2,
                                    originY + 2 * screenH / 8 + 2);

                            g.setColor(16777215);
                            if (layoutMode == 1) {
                                g.fillRect(
                                        originX + screenW / 8,
                                        originY + screenH / 8,
                                        6 * screenW / 8,
                                        2 * screenH / 8);
                            } else {
                                g.fillRect(
                                        originX,
                                        originY + screenH / 8,
                                        screenW,
                                        2 * screenH / 8);
                            }
                            g.fillTriangle(
                                    originX + screenW / 2,
                                    originY + screenH / 2,
                                    originX + screenW / 2 - screenW / 8,
                                    originY + 2 * screenH / 8,
                                    originX + screenW / 2 + screenW / 8,
                                    originY + 2 * screenH / 8);

                            anyHit = true;

                            // OK enters the hotspot's stop.
                            enterButton.setEnabled(true).setVisible(true);
                            enterButton.draw(g);

                            g.setFont(smallFont);
                            g.setColor(0);
                            g.drawString(
                                    hotspots[j].getName(),
                                    originX + screenW / 2,
                                    originY + screenH / 8 + 5,
                                    17);

                            g.setColor(0);
                            g.drawString(
                                    hotspots[j].getLine1(),
                                    originX + screenW / 2,
                                    originY + screenH / 8 + 23,
                                    17);

                            g.drawString(hotspots[j].getLine2(),
                                    originX + screenW / 2,
                                    originY + screenH / 8 + 36,
                                    17);
                        }
                    }

                    // The "OK para volver" button is hidden whenever a bubble is shown, so only
                    // one OK control is visible at a time.
                    if (okButton != null) {
                        okButton.setEnabled(!anyHit).setVisible(!anyHit);
                    }
                } else {
                    // Route from the stop's map point to the centre.
                    enterButton.setEnabled(false).setVisible(false);
                    g.drawLine(originX + targetX + mapOffsetX, originY + targetY + mapOffsetY, canvasW / 2, canvasH / 2);
                    g.setColor(255);
                    g.fillRect(canvasW / 2, canvasH / 2, 5, 5);
                    g.setColor(16711680);
                    g.fillRect(originX + targetX + mapOffsetX, originY + targetY + mapOffsetY, 5, 5);
                    okButton.setEnabled(true).setVisible(true);
                }

                leftButton.draw(g);
                upButton.draw(g);
                rightButton.draw(g);
                downButton.draw(g);
                okButton.draw(g);
                break;
            }
            case 4: { // Telephone directory.
                drawList(g);
                break;
            }
            case 5: { // Gallery entry: photo, title and buttons, or the text, or a link list.
                // Same layout as the room stops with stopsC and pageIndex, plus a "Mapa" label for
                // the up key and no player widgets.
                loadStopC(pageIndex);

                if (subMode == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(0);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                    g.drawImage(stopsC[pageIndex].getImage(), frameX, frameY, 20);
                    g.setFont(titleFont);
                    g.setColor(0);
                    g.drawString(stopsC[pageIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42 + 1, 17);
                    g.drawString(stopsC[pageIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63 + 1, 17);

                    g.setColor(11193514);
                    g.drawString(stopsC[pageIndex].getTitle(), originX + screenW / 2 + 1, originY + 5 + 42, 17);
                    g.drawString(stopsC[pageIndex].getSubtitle(), originX + screenW / 2 + 1, originY + 5 + 63, 17);
                    leftButton.draw(g);
                    upButton.draw(g);
                    rightButton.draw(g);
                    okButton.draw(g);
                    downButton.draw(g);
                    g.setFont(plainFont);
                    g.setColor(0);
                    g.drawString("Mapa", originX + screenW / 2 + 1, originY + 5 + 21 + 1, 17);
                    g.drawString("Sig.", originX + screenW - 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 72);
                    g.drawString("Ant.", originX + 5 + 1, originY + screenH / 2 - 21 + 1 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 42 - 21 + 1, 65);
                    g.drawString("Texto", originX + screenW / 2 + 1, originY + screenH - 21 + 1, 65);
                    g.drawString(String.valueOf(pageIndex + 1).concat("/".concat(String.valueOf(0))), originX + screenW - 5 + 1, originY + 5 + 1, 24);

                    g.setColor(16777215);
                    g.drawString("Mapa", originX + screenW / 2, originY + 5 + 21, 17);
                    g.drawString("Sig.", originX + screenW - 5, originY + screenH / 2 - 21 + 1, 72);
                    g.drawString("Ant.", originX + 5, originY + screenH / 2 - 21 + 1, 68);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 42 - 21, 65);
                    g.drawString("Texto", originX + screenW / 2 + 1, originY + screenH - 21, 65);
                    g.drawString(String.valueOf(pageIndex + 1).concat("/".concat(String.valueOf(0))), originX + screenW - 5, originY + 5, 24);

                    break;
                }

                if (!showingPhoneLinks && !showingWebLinks) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(16777215);
                    g.drawImage(backgroundImages[layoutMode], originX, originY, 20);

                    // Photo behind a translucent layer for the text.
                    g.drawImage(stopsC[pageIndex].getImage(), frameX, frameY, 20);
                    g.drawImage(bgTransparencyImage, frameX, frameY, 20);
                    g.setFont(plainFont);
                    okShadow.draw(g);
                    upShadow.draw(g);
                    downShadow.draw(g);
                    wwwButton.draw(g);
                    dialButton.draw(g);
                    g.setColor(0);
                    g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                    g.setColor(16777215);
                    g.drawString("Volver", originX + screenW / 2, originY + screenH - 21 - 5, 65);
                    drawDescription(g, stopsC[pageIndex].getDescription(), textScroll);
                    break;
                }

                drawList(g);
                break;
            }
            case 6: {
                // Festivals: the text is painted line by line over the translucent layer, and the
                // up/down buttons scroll it.
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                g.setColor(16777215);
                g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                g.drawImage(bgTransparencyImage, frameX, frameY, 20);
                okButton.draw(g);
                upButton.draw(g);
                downButton.draw(g);
                g.setColor(0);
                g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                g.setColor(16777215);
                g.drawString("Volver", originX + screenW / 2, originY + screenH - 21 - 5, 65);

                // Clip the festivals text to the content area.
                if (layoutMode == 0) {
                    g.clipRect(frameX, frameY, cellWidth, originY + screenH - 21 - 10);
                } else {
                    g.clipRect(frameX, frameY, cellWidth, cellHeight);
                }
                g.setColor(15663086);
                g.setFont(bodyFont);
                // Every line moves 30 px per fiestaScroll step; body lines sit 18 px apart and a
                // new heading starts 37 px below the previous line.
                g.drawString("FIESTAS", frameX + cellWidth / 2, frameY + 25 + 5 - fiestaScroll * 30, 17);

                g.setFont(plainFont);
                g.drawString("Ferias de Cu\u00e9llar", frameX + cellWidth / 2, frameY + 75 + 5 - fiestaScroll * 30, 17);

                g.setFont(smallFont);
                g.drawString("Feria de Industria,", frameX + cellWidth / 2, frameY + 112 + 5 - fiestaScroll * 30, 17);
                g.drawString("Alimentaci\u00f3n y", frameX + cellWidth / 2, frameY + 130 + 5 - fiestaScroll * 30, 17);
                g.drawString("Servicios.", frameX + cellWidth / 2, frameY + 148 + 5 - fiestaScroll * 30, 17);
                g.drawString("Feria del", frameX + cellWidth / 2, frameY + 166 + 5 - fiestaScroll * 30, 17);
                g.drawString("Mueble y", frameX + cellWidth / 2, frameY + 184 + 5 - fiestaScroll * 30, 17);
                g.drawString("Feria de", frameX + cellWidth / 2, frameY + 202 + 5 - fiestaScroll * 30, 17);
                g.drawString("Artesan\u00eda.", frameX + cellWidth / 2, frameY + 220 + 5 - fiestaScroll * 30, 17);
                g.drawString("Viernes, s\u00e1bado", frameX + cellWidth / 2, frameY + 238 + 5 - fiestaScroll * 30, 17);
                g.drawString("y domingo", frameX + cellWidth / 2, frameY + 256 + 5 - fiestaScroll * 30, 17);
                g.drawString("despu\u00e9s de", frameX + cellWidth / 2, frameY + 274 + 5 - fiestaScroll * 30, 17);
                g.drawString("Semana Santa.", frameX + cellWidth / 2, frameY + 292 + 5 - fiestaScroll * 30, 17);
                g.setFont(plainFont);
                g.drawString("Fiestas de N\u00aa S\u00aa", frameX + cellWidth / 2, frameY + 329 + 5 - fiestaScroll * 30, 17);
                g.drawString("del Rosario.", frameX + cellWidth / 2, frameY + 347 + 5 - fiestaScroll * 30, 17);
                g.setFont(smallFont);
                g.drawString("Los Encierros", frameX + cellWidth / 2, frameY + 384 + 5 - fiestaScroll * 30, 17);
                g.drawString("m\u00e1s antiguos", frameX + cellWidth / 2, frameY + 402 + 5 - fiestaScroll * 30, 17);
                g.drawString("de Espa\u00f1a.", frameX + cellWidth / 2, frameY + 420 + 5 - fiestaScroll * 30, 17);
                g.drawString("Desde el \u00faltimo", frameX + cellWidth / 2, frameY + 438 + 5 - fiestaScroll * 30, 17);
                g.drawString("domingo de", frameX + cellWidth / 2, frameY + 456 + 5 - fiestaScroll * 30, 17);
                g.drawString("Agosto", frameX + cellWidth / 2, frameY + 474 + 5 - fiestaScroll * 30, 17);
                g.drawString("hasta el", frameX + cellWidth / 2, frameY + 492 + 5 - fiestaScroll * 30, 17);
                g.drawString("jueves siguiente.", frameX + cellWidth / 2, frameY + 510 + 5 - fiestaScroll * 30, 17);
                g.setFont(plainFont);
                g.drawString("Encuentro Nacional", frameX + cellWidth / 2, frameY + 547 + 5 - fiestaScroll * 30, 17);
                g.drawString("de Corales.", frameX + cellWidth / 2, frameY + 565 + 5 - fiestaScroll * 30, 17);
                g.setFont(smallFont);
                g.drawString("Todos los", frameX + cellWidth / 2, frameY + 602 + 5 - fiestaScroll * 30, 17);
                g.drawString("s\u00e1bados del", frameX + cellWidth / 2, frameY + 620 + 5 - fiestaScroll * 30, 17);
                g.drawString("mes de julio", frameX + cellWidth / 2, frameY + 638 + 5 - fiestaScroll * 30, 17);
                g.drawString("en el castillo", frameX + cellWidth / 2, frameY + 656 + 5 - fiestaScroll * 30, 17);
                g.drawString("de Cu\u00e9llar.", frameX + cellWidth / 2, frameY + 674 + 5 - fiestaScroll * 30, 17);
                g.setFont(plainFont);
                g.drawString("Feria Medieval", frameX + cellWidth / 2, frameY + 711 + 5 - fiestaScroll * 30, 17);
                g.drawString("Mud\u00e9jar.", frameX + cellWidth / 2, frameY + 729 + 5 - fiestaScroll * 30, 17);
                g.setFont(smallFont);
                g.drawString("Junto al", frameX + cellWidth / 2, frameY + 766 + 5 - fiestaScroll * 30, 17);
                g.drawString("castillo,", frameX + cellWidth / 2, frameY + 784 + 5 - fiestaScroll * 30, 17);
                g.drawString("en la Huerta", frameX + cellWidth / 2, frameY + 802 + 5 - fiestaScroll * 30, 17);
                g.drawString("del Duque.", frameX + cellWidth / 2, frameY + 820 + 5 - fiestaScroll * 30, 17);
                g.drawString("Pen\u00faltimo fin", frameX + cellWidth / 2, frameY + 838 + 5 - fiestaScroll * 30, 17);
                g.drawString("de semana", frameX + cellWidth / 2, frameY + 856 + 5 - fiestaScroll * 30, 17);
                g.drawString("de agosto.", frameX + cellWidth / 2, frameY + 874 + 5 - fiestaScroll * 30, 17);
                g.setFont(plainFont);
                g.drawString("San Miguel.", frameX + cellWidth / 2, frameY + 911 + 5 - fiestaScroll * 30, 17);
                g.setFont(smallFont);
                g.drawString("29 de", frameX + cellWidth / 2, frameY + 948 + 5 - fiestaScroll * 30, 17);
                g.drawString("Septiembre.", frameX + cellWidth / 2, frameY + 966 + 5 - fiestaScroll * 30, 17);
                g.drawString("Patr\u00f3n de", frameX + cellWidth / 2, frameY + 984 + 5 - fiestaScroll * 30, 17);
                g.drawString("Cu\u00e9llar.", frameX + cellWidth / 2, frameY + 1002 + 5 - fiestaScroll * 30, 17);
                g.drawString("Encierrillo.", frameX + cellWidth / 2, frameY + 1020 + 5 - fiestaScroll * 30, 17);
                g.drawString("El fin de semana", frameX + cellWidth / 2, frameY + 1038 + 5 - fiestaScroll * 30, 17);
                g.drawString("gran fiesta", frameX + cellWidth / 2, frameY + 1056 + 5 - fiestaScroll * 30, 17);
                g.drawString("con el tradicional", frameX + cellWidth / 2, frameY + 1074 + 5 - fiestaScroll * 30, 17);
                g.drawString("concurso de tapas.", frameX + cellWidth / 2, frameY + 1092 + 5 - fiestaScroll * 30, 17);
                g.setFont(plainFont);
                g.drawString("Romer\u00eda de", frameX + cellWidth / 2, frameY + 1129 + 5 - fiestaScroll * 30, 17);
                g.drawString("El Henar.", frameX + cellWidth / 2, frameY + 1147 + 5 - fiestaScroll * 30, 17);
                g.setFont(smallFont);
                g.drawString("En el Santuario", frameX + cellWidth / 2, frameY + 1184 + 5 - fiestaScroll * 30, 17);
                g.drawString("de N\u00aa S\u00aa de", frameX + cellWidth / 2, frameY + 1202 + 5 - fiestaScroll * 30, 17);
                g.drawString("El Henar miles", frameX + cellWidth / 2, frameY + 1220 + 5 - fiestaScroll * 30, 17);
                g.drawString("de personas", frameX + cellWidth / 2, frameY + 1238 + 5 - fiestaScroll * 30, 17);
                g.drawString("participan en", frameX + cellWidth / 2, frameY + 1256 + 5 - fiestaScroll * 30, 17);
                g.drawString("la romer\u00eda", frameX + cellWidth / 2, frameY + 1274 + 5 - fiestaScroll * 30, 17);
                g.drawString("S\u00e1bado y", frameX + cellWidth / 2, frameY + 1292 + 5 - fiestaScroll * 30, 17);
                g.drawString("domingo anterior", frameX + cellWidth / 2, frameY + 1310 + 5 - fiestaScroll * 30, 17);
                g.drawString("al 21 de", frameX + cellWidth / 2, frameY + 1328 + 5 - fiestaScroll * 30, 17);
                g.drawString("Septiembre.", frameX + cellWidth / 2, frameY + 1346 + 5 - fiestaScroll * 30, 17);
                break;
            }
            case 7: { // Cover screen.
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                g.setColor(16777215);
                g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                // The cover art is centred at the top of the content frame.
                g.drawImage(coverImage, frameX + cellWidth / 2, frameY, 17);
                okButton.draw(g);
                leftButton.draw(g);
                g.setFont(plainFont);
                g.setColor(0);
                g.drawString("Salir", originX + screenW / 2 - 21 - 5 + 1, originY + screenH - 21 + 1, 72);
                g.drawString("Inicio", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                g.setColor(16777215);
                g.drawString("Salir", originX + screenW / 2 - 21 - 5, originY + screenH - 21, 72);
                g.drawString("Inicio", originX + screenW / 2, originY + screenH - 21 - 5, 65);
                break;
            }
            case 8: { // Main menu. Paints the menu title and the Sala 1 / Sala 2 / Descargas rows.
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                g.setColor(16777215);
                g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                g.drawImage(menuTitleImage, frameX + cellWidth / 2, frameY, 17);

                g.setColor(35278);
                g.setFont(titleFont);
                g.drawString("Sala 1", frameX + cellWidth / 2, frameY + 37 + 5, 17);
                g.drawString("Sala 2", frameX + cellWidth / 2, frameY + 62 + 5, 17);
                // Rows sit at frameY + 42, 67 and 92; the rectangle that follows starts at frameY
                // + 44 + 25 × menuCursor, e.g. frameY + 69 for row 1.
                g.drawString("Descargas", frameX + cellWidth / 2, frameY + 87 + 5, 17);

                // Selection rectangle around the current row.
                g.drawRect(frameX + 5, frameY + 34 + 5 +
                        (5 + menuCursor * 25), cellWidth - 10, 25);

                okButton.draw(g);
                leftButton.draw(g);
                g.setFont(plainFont);
                g.setColor(0);
                // "Salir" sits left of the centre beside the left button and "OK" in the centre,
                // each with a one-pixel shadow.
                g.drawString("Salir", originX + screenW / 2 - 21 - 5 + 1, originY + screenH - 21 + 1, 72);
                g.drawString("OK", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                g.setColor(16777215);
                g.drawString("Salir", originX + screenW / 2 - 21 - 5, originY + screenH - 21, 72);
                g.drawString("OK", originX + screenW / 2, originY + screenH - 21 - 5, 65);
                break;
            }
            case 13: {
                g.setColor(0);
                g.fillRect(0, 0, screenW, screenH);
                g.setColor(16777215);
                g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
                g.drawImage(null, frameX + cellWidth / 2, frameY + cellHeight / 2, 3);
                okButton.draw(g);
                g.setFont(plainFont);
                g.setColor(0);
                g.drawString("Volver", originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, 65);
                g.setColor(16777215);
                g.drawString("Volver", originX + screenW / 2, originY + screenH - 21 - 5, 65);
                break;
            }
        }
    }

    /**
     * Persists the wallpaper index and shuts down audio and timers.
     */
    public final void saveState() {
        // Runs while holding this canvas's monitor, so notifyAll at the end may wake threads
        // waiting on it once shutdown is set.
        synchronized (this) {
            cancelScroll();
            cancelIdle();

            RecordStore recordStore = null;
            DataOutputStream dataStream = null;
            try {
                // Opens the "app.pro" record store, creating it when it does not exist yet.
                recordStore = RecordStore.openRecordStore("app.pro", true);

                // Save the wallpaper index in record 2.
                int value = 1;
                // writeInt stores the value as four big-endian bytes.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream(4);
                dataStream = new DataOutputStream(byteStream);
                dataStream.writeInt(value);
                dataStream.flush();

                byte[] bt = byteStream.toByteArray();
                // setRecord replaces record 2; if that record does not exist an
                // InvalidRecordIDException, which is a RecordStoreException, is caught below and
                // nothing is stored.
                recordStore.setRecord(2, bt, 0, bt.length);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and the store are closed in finally, so they are closed whether the
                // write succeeded or failed.
                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (IOException e) {
                    }
                }
                if (recordStore != null) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (RecordStoreNotOpenException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Audio is released after the store is closed; the volume level is saved before its
            // controller is released.
            PlayButton.releaseSharedPlayer();
            if (volumeBar != null) {
                volumeBar.save();
                volumeBar.release();
            }
            this.shutdown = true;
            this.notifyAll();

        } // synchronized(this)
    }

    /**
     * Presses and drags do nothing; every touch action happens on release.
     */
    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerDragged(int x, int y) {
    }

    // A tap on a menu or list row selects it and acts like OK; otherwise the
    // first widget containing the point is fired.
    protected final void pointerReleased(int x, int y) {
        // Stays -1 unless the tap lands on a menu row or a list row.
        int hitIndex = -1;

        // Main menu rows.
        if (screenState == 8) {
            // Menu rows are 25 px tall and start at frameY + 40, so a tap at frameY + 70 hits row
            // 1.
            int column = frameX + 5;
            for (int i = 0; i < 3; i++) {
                int top = frameY + 30 + 5 + (5 + i * 25);
                int width = cellWidth - 10;
                if (x >= column && x <= column + width && y >= top && y <= top + 25) {
                    hitIndex = i;
                    break;
                }
            }
        } else if ((screenState == 0 || screenState == 1 || screenState == 5 || screenState == 4)
                && (showingPhoneLinks || showingWebLinks)) {
            // Rows of the open link list, laid out as drawList() paints them.
            Vector activeList = null;
            // On the directory screen activeStop stays null, which is fine because the phone
            // branch with screenState 4 uses phoneDirectory instead.
            TourStop activeStop = null;

            if (screenState == 0) {
                activeStop = stopsA[stopIndex];
            } else if (screenState == 1) {
                activeStop = stopsB[stopIndex];
            } else if (screenState == 5) {
                activeStop = stopsC[pageIndex];
            }

            if (showingPhoneLinks) {
                if (screenState == 4) {
                    activeList = phoneDirectory;
                } else {
                    activeList = activeStop.getPhoneLinks();
                }
            } else {
                activeList = activeStop.getWebLinks();
            }

            if (activeList != null) {
                int totalVisible = activeList.size();

                int left = frameX + 5;
                // Only rows on the current page can be hit, at most itemsPerPage of them.
                if (totalVisible > itemsPerPage) {
                    totalVisible = itemsPerPage;
                }

                int width = cellWidth - 10;

                // Phone rows show the number on a second line.
                int rowHeight;
                // Phone rows span two text lines, so each is 50 px tall instead of 25.
                if (showingPhoneLinks) {
                    rowHeight = 50;
                } else {
                    rowHeight = 25;
                }

                // Rows start at frameY + 40; on a web list a tap at frameY + 70 falls in k = 1,
                // selecting row firstVisible + 1.
                int top = frameY + 30 + 5 + 5;
                for (int k = 0; k < totalVisible; k++) {
                    if (x >= left && x <= left + width && y >= top && y <= top + rowHeight) {
                        hitIndex = firstVisible + k;
                        break;
                    }
                    top += rowHeight;
                }
            }
        }

        // A hit row becomes the selection and a full OK press and release is replayed, so touch
        // and keys share one path.
        if (hitIndex != -1) {
            this.menuCursor = (byte) hitIndex;
            handleKeyDown(Canvas.FIRE);
            handleKeyUp(Canvas.FIRE);
            return;
        }

        // Buttons and volume widgets, in the order they were added.
        int count = this.widgets.size();

        // Each entry is cast to SoftButton, so anything added to widgets must be one; the first
        // widget containing the point is fired and the rest are skipped.
        for (int i = 0; i < count; i++) {
            SoftButton element = (SoftButton) widgets.elementAt(i);

            if (element.contains(x, y)) {
                // Before firing, the play button gets the audio path of the current stop, taken
                // from stopsA on room 1 and stopsB otherwise.
                if (element instanceof PlayButton) {
                    TourStop[] stops = screenState == 0 ? stopsA : stopsB;
                    String mediaPath = stops[stopIndex].getMediaPath();
                    ((PlayButton) element).setSource(mediaPath);
                }
                element.fire();
                return;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // On a photo page the star key or key code -7 plays the current stop's audio; every other
        // key, and these keys on other screens, goes through the game-action path.
        if ((screenState == 0 || screenState == 1) && subMode == 0 && (keyCode == Canvas.KEY_STAR || keyCode == -7)) {
            if (playButton != null) {
                TourStop[] stops = screenState == 0 ? stopsA : stopsB;
                String mediaPath = stops[stopIndex].getMediaPath();
                playButton.setSource(mediaPath);
                playButton.fire();
            }
        } else {
            // Raw key codes become game actions, so any key the device maps to LEFT, FIRE and so
            // on works.
            handleKeyDown(getGameAction(keyCode));
        }
    }

    /**
     * Shared entry for keys, list taps and widget callbacks: it sets one flag, lets run() act on
     * all current flags, then repaints.
     */
    private void handleKeyDown(int gameAction) {
        switch (gameAction) {
            case Canvas.LEFT:
                leftPressed = true;
                break;
            case Canvas.RIGHT:
                rightPressed = true;
                break;
            case Canvas.UP:
                upPressed = true;
                break;
            case Canvas.DOWN:
                downPressed = true;
                break;
            case Canvas.FIRE:
                firePressed = true;
                break;
        }

        // run() may call setState, which can set loading when the map opens.
        this.run();

        // serviceRepaints forces the "Cargando..." frame to be painted while loading is still
        // true; the flag is then cleared and the next repaint does the slow tile loading.
        if (this.loading) {
            this.repaint();
            this.serviceRepaints();
            loading = false;
        }

        this.repaint();
    }

    /**
     * Releases are mapped to game actions the same way as presses, so each flag set in
     * handleKeyDown is cleared here.
     */
    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        handleKeyUp(gameAction);
    }

    /**
     * Until a flag is cleared here, any run() call acts on it again.
     */
    private void handleKeyUp(int gameAction) {
        switch (gameAction) {
            case Canvas.LEFT: {
                leftPressed = false;
                break;
            }
            case Canvas.RIGHT: {
                rightPressed = false;
                break;
            }
            case Canvas.UP: {
                upPressed = false;
                break;
            }
            case Canvas.DOWN: {
                downPressed = false;
                break;
            }
            case Canvas.FIRE: {
                firePressed = false;
                break;
            }
        }
        this.repaint();
    }

    /**
     * Reads the canvas size, picks the small or large artwork and sets the origins, then opens the
     * cover screen; getWidth and getHeight must already report the final canvas size when it runs.
     */
    void layoutScreen() {
        // Fit the 240x320 layout and the 176x220 content frame to the canvas.
        originX = 0;
        originY = 0;
        screenW = (short) this.getWidth();
        screenH = (short) this.getHeight();
        canvasW = (short) this.getWidth();
        canvasH = (short) this.getHeight();

        // Exact 176x220 screen: the frame stays at 0,0 and the large background is dropped to free
        // memory.
        if (screenW == cellWidth && screenH == cellHeight) {
            // Exact match to the 176x220 artwork.
            layoutMode = 0;
            backgroundImages[1] = null;

        } else if (screenW == 240 && screenH == 320) {
            // Exact match to the 240x320 artwork; center the content frame.
            frameX = (short) ((screenW - cellWidth) / 2);
            frameY = (short) ((screenH - cellHeight) / 2);
            layoutMode = 1;
            backgroundImages[0] = null;

        } else if (screenW > cellWidth && screenH > cellHeight && screenW < 240 && screenH < 320) {
            // Between both sizes: use the large artwork, center the content frame.
            layoutMode = 1;
            backgroundImages[0] = null;

            // Inside this branch width and height are below 240 and 320, so the origin stays at
            // 0,0.
            if (screenW < 240) {
                originX = 0;
            } else {
                originX = (short) ((screenW - 240) / 2);
            }

            if (screenH < 320) {
                originY = 0;
            } else {
                originY = (short) ((screenH - 320) / 2);
            }

            frameX = (short) ((screenW - cellWidth) / 2);
            frameY = (short) ((screenH - cellHeight) / 2);

            // screenW becomes 240 before the frame is placed again, so the second frameX is the
            // one kept.
            screenW = 240;

            frameX = (short) ((screenW - cellWidth) / 2);
            frameY = (short) ((screenH - cellHeight) / 2);

        } else if (screenW > 240 && screenH > 320) {
            // Larger than 240x320: center the layout area and the content frame.
            layoutMode = 1;
            backgroundImages[0] = null;

            originX = (short) ((screenW - 240) / 2);
            originY = (short) ((screenH - 320) / 2);

            frameX = (short) ((screenW - cellWidth) / 2);
            frameY = (short) ((screenH - cellHeight) / 2);

            screenW = 240;
            screenH = 320;

        } else {
            // Any other size.
            layoutMode = 1;
            backgroundImages[0] = null;

            if (screenW < 240) {
                originX = 0;
            } else {
                originX = (short) ((screenW - 240) / 2);
            }

            if (screenH < 320) {
                originY = 0;
            } else {
                originY = (short) ((screenH - 320) / 2);
            }

            frameX = (short) ((screenW - cellWidth) / 2);
            frameY = (short) ((screenH - cellHeight) / 2);

            screenW = 240;
        }

        // Start at the cover screen.
        this.setState((byte) 7, false);
    }

    /**
     * Integer absolute value used by the tile loops to measure row and column distance from the
     * centre tile.
     */
    private static int abs(int i) {
        if (i < 0) {
            return -i;
        }
        return i;
    }

    /**
     * Tears down the old screen and builds the new one; run() and paint() reach widgets through
     * the fields set here, so those a screen uses must be created in its case. startAudio is read
     * only by the map case, where it picks a fixed starting view.
     */
    private void setState(byte state, boolean startAudio) {

        // Remember the menu cursor before leaving the menu.
        if (screenState == 8) {
            savedCursor = menuCursor;
        }

        // Release the images and widgets of the previous screen.
        coverImage = null;
        arrowImage = null;
        volumeUpImage = null;
        volumeDnImage = null;
        barImage = null;

        // The label scroll timer is cancelled so it cannot keep moving a label of a list that no
        // longer exists.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        // The widget list is emptied before new widgets are added, so pointerReleased never hits a
        // widget of the old screen.
        widgets.removeAllElements();

        // Each widget is released and nulled; a screen that does not rebuild one leaves that field
        // null.
        if (okButton != null) {
            okButton.release();
            okButton = null;
        }

        if (upButton != null) {
            upButton.release();
            upButton = null;
        }

        if (volumeBar != null) {
            volumeBar.release();
            volumeBar = null;
        }

        if (volumeDownButton != null) {
            volumeDownButton.release();
            volumeDownButton = null;
        }

        if (volumeUpButton != null) {
            volumeUpButton.release();
            volumeUpButton = null;
        }

        if (downButton != null) {
            downButton.release();
            downButton = null;
        }

        if (leftButton != null) {
            leftButton.release();
            leftButton = null;
        }

        if (rightButton != null) {
            rightButton.release();
            rightButton = null;
        }

        if (okShadow != null) {
            okShadow.release();
            okShadow = null;
        }

        if (upShadow != null) {
            upShadow.release();
            upShadow = null;
        }

        if (downShadow != null) {
            downShadow.release();
            downShadow = null;
        }

        if (playButton != null) {
            playButton.release();
            playButton = null;
        }

        if (wwwButton != null) {
            wwwButton.release();
            wwwButton = null;
        }

        if (dialButton != null) {
            dialButton.release();
            dialButton = null;
        }

        if (okLabelButton != null) {
            okLabelButton.release();
            okLabelButton = null;
        }

        if (backButton != null) {
            backButton.release();
            backButton = null;
        }

        if (enterButton != null) {
            enterButton.release();
            enterButton = null;
        }

        menuTitleImage = null;
        phoneTitle = null;
        wwwTitle = null;
        // The map cache is always emptied, so reopening the map loads its tiles again on the first
        // paint.
        for (int i = 0; i < 6; i++) {
            for (byte col = 0; col < 9; col++) {
                mapTiles[i][col] = null;
            }
        }
        // Room stops are dropped so entering a room reloads the current stop; stopsC is left as it
        // is.
        for (int i = 0; i < 6; i++) {
            stopsA[i] = null;
        }
        for (int i = 0; i < 9; i++) {
            stopsB[i] = null;
        }
        bgTransparencyImage = null;

        screenState = state;

        switch (state) {
            case 0: // Room 1 stops.
            case 1: { // Room 2 stops.
                // A newly opened room starts with its text at the top.
                textScroll = 0;
                try {
                    // The arrows sit at the screen edges, the up arrow at the top centre, OK 42 px
                    // above the bottom and down at the bottom centre.
                    leftButton = new SoftButton(originX + 5, originY + screenH / 2, 6, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    upButton = new SoftButton(originX + screenW / 2, originY + 5, 17, WidgetType.IMAGE, Image.createImage("/up.png"), null, null, Canvas.UP, this);
                    rightButton = new SoftButton(originX + screenW - 5, originY + screenH / 2, 10, WidgetType.IMAGE, Image.createImage("/right.png"), null, null, Canvas.RIGHT, this);
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH - 42, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    downButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/down.png"), null, null, Canvas.DOWN, this);

                    // The shadow buttons reuse the OK, up and down images, placed at the bottom
                    // centre and the top and bottom right corners for the text page.
                    okShadow = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    upShadow = new SoftButton(originX + screenW - 5, originY + 5, 24, WidgetType.IMAGE, upButton.getImage(), null, null, Canvas.UP, this);
                    downShadow = new SoftButton(originX + screenW - 5, originY + screenH - 5, 40, WidgetType.IMAGE, downButton.getImage(), null, null, Canvas.DOWN, this);

                    // The label of the enter button sits one image height below the screen centre,
                    // drawn once in black one pixel offset and once in white.
                    enterButton = new SoftButton(originX + screenW / 2, originY + screenH / 2, 17, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    int labelX = originX + screenW / 2;
                    int labelY = originY + screenH / 2 + enterButton.getImage().getHeight();
                    enterButton.setEnabled(false).setVisible(false).setLabel(labelX + 1, labelY + 1, labelX, labelY, 17, "OK para entrar", boldFont, 0, 16777215);

                    // Overlay and list header images for the text page and the two link lists.
                    bgTransparencyImage = Image.createImage("/transparencia.png");
                    phoneTitle = Image.createImage("/titulo_telephone.png");
                    wwwTitle = Image.createImage("/titulo_www.png");

                    okShadow.setEnabled(false).setVisible(false);
                    downShadow.setEnabled(false).setVisible(false);
                    upShadow.setEnabled(false).setVisible(false);

                    // The play button sits in the bottom-right corner and gets the Display so it
                    // can work with the screen.
                    playButton = new PlayButton(originX + screenW - 5, originY + screenH, 40, plainFont, Display.getDisplay(controller.getMIDlet()), this);
                    volumeDnImage = Image.createImage("/volume_dn.png");
                    volumeUpImage = Image.createImage("/volume_up.png");
                    barImage = Image.createImage("/bar_yellow2.png");

                    // Volume controls stack upwards from the player button.
                    int volumeX = frameX + leftButton.getImage().getWidth();
                    int playY = playButton.getY();

                    int volumeDownY = playY - volumeDnImage.getHeight();
                    volumeDownButton = new IconButton(volumeX, volumeDownY, 20, volumeDnImage, Canvas.DOWN, this);
                    volumeBar = new VolumeController(barImage, volumeX, volumeDownY - barImage.getHeight());
                    int volumeUpY = volumeDownY - 10 * barImage.getHeight();
                    volumeUpButton = new IconButton(volumeX, volumeUpY, 36, volumeUpImage, Canvas.UP, this);
                    // The volume widgets start disabled and hidden and are handed to the play
                    // button by bind.
                    volumeDownButton.setEnabled(false);
                    volumeUpButton.setEnabled(false);

                    volumeBar.setVisible(false);
                    playButton.bind(volumeUpButton, volumeDownButton, volumeBar);

                    // www and dial sit exactly where the left and right arrows are and fire the
                    // same actions, each with its own label.
                    wwwButton = new SoftButton(originX + 5, originY + screenH / 2, 6, WidgetType.IMAGE, leftButton.getImage(), null, null, Canvas.LEFT, this);
                    dialButton = new SoftButton(originX + screenW - 5, originY + screenH / 2, 10, WidgetType.IMAGE, rightButton.getImage(), null, null, Canvas.RIGHT, this);
                    wwwButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + 5 + 1, originY + screenH / 2 - 21 + 1 + 1, originX + 5, originY + screenH / 2 - 21 + 1, 68, "www", plainFont, 0, 16777215);
                    dialButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW - 5 + 1, originY + screenH / 2 - 21 + 1 + 1, originX + screenW - 5, originY + screenH / 2 - 21 + 1, 72, "Dial", plainFont, 0, 16777215);

                    // The list buttons sit at the bottom, OK in the centre and back just left of
                    // it.
                    okLabelButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    backButton = new SoftButton(originX + screenW / 2 - 10 - 5, originY + screenH, 40, WidgetType.IMAGE, leftButton.getImage(), null, null, Canvas.LEFT, this);
                    okLabelButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, originX + screenW / 2, originY + screenH - 21 - 5, 65, "OK", plainFont, 0, 16777215);
                    backButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW / 2 - 21 - 5 + 1, originY + screenH - 21 + 1, originX + screenW / 2 - 21 - 5, originY + screenH - 21, 72, "Volver", plainFont, 0, 16777215);

                    // The volume buttons come first so they are found before any other widget that
                    // covers the same point.
                    widgets.addElement(volumeDownButton);
                    widgets.addElement(volumeUpButton);
                    widgets.addElement(leftButton);
                    widgets.addElement(upButton);
                    widgets.addElement(rightButton);
                    widgets.addElement(okButton);
                    widgets.addElement(downButton);
                    widgets.addElement(okShadow);
                    widgets.addElement(upShadow);
                    widgets.addElement(downShadow);
                    widgets.addElement(playButton);
                    widgets.addElement(wwwButton);
                    widgets.addElement(dialButton);
                    widgets.addElement(okLabelButton);
                    widgets.addElement(backButton);
                    widgets.addElement(enterButton);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 2:   // Map.
            case 3: { // Map, centred on a fixed point.
                try {
                    arrowImage = Image.createImage("/arrow.png");
                    // The map's OK is labelled "OK para volver"; in browsing mode paint hides it
                    // whenever a hotspot bubble is shown.
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    okButton.setLabel(originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, originX + screenW / 2, originY + screenH - 21 - 5, 65, "OK para volver", plainFont, 0, 16777215);
                    leftButton = new SoftButton(originX + 5, originY + screenH / 2, 6, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    upButton = new SoftButton(originX + screenW / 2, originY + 5, 17, WidgetType.IMAGE, Image.createImage("/up.png"), null, null, Canvas.UP, this);
                    rightButton = new SoftButton(originX + screenW - 5, originY + screenH / 2, 10, WidgetType.IMAGE, Image.createImage("/right.png"), null, null, Canvas.RIGHT, this);
                    // The down arrow is lifted by half the OK image height so it does not cover
                    // the OK button at the bottom.
                    downButton = new SoftButton(originX + screenW / 2, originY + screenH - 21 - 5 - okButton.getImage().getHeight() / 2, 33, WidgetType.IMAGE, Image.createImage("/down.png"), null, null, Canvas.DOWN, this);
                    enterButton = new SoftButton(originX + screenW / 2, originY + screenH / 2, 17, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    int labelX = originX + screenW / 2;
                    int labelY = originY + screenH / 2 + enterButton.getImage().getHeight();
                    enterButton.setEnabled(false).setVisible(false).setLabel(labelX + 1, labelY + 1, labelX, labelY, 17, "OK para entrar", boldFont, 0, 16777215);
                    widgets.addElement(leftButton);
                    widgets.addElement(upButton);
                    widgets.addElement(rightButton);
                    widgets.addElement(downButton);
                    widgets.addElement(enterButton);
                    widgets.addElement(okButton);
                    // handleKeyDown uses this to show "Cargando..." before the first tile load.
                    loading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // State 3 is a map view centred on the map point (240, 107), shown as screen 2
                // from here on.
                if (screenState == 3) {
                    screenState = 2;
                    mapOffsetX = -240;
                    mapOffsetY = -107;
                    mapOffsetX += screenW / 2;
                    mapOffsetY += screenH / 2;
                    break;
                }

                // Browsing mode starts at (792, 660), the middle of the 1584x1320 map.
                if (pendingState == 10) {
                    mapOffsetX = (short) (-792 + screenW / 2);
                    mapOffsetY = (short) (-660 + screenH / 2);
                    // With startAudio the view is centred on the map point (480, 777) instead.
                    if (startAudio) {
                        screenState = 2;
                        mapOffsetX = -480;
                        mapOffsetY = -777;
                        mapOffsetX += screenW / 2;
                        mapOffsetY += screenH / 2;
                        break;
                    }
                    // Coming back from a hotspot stop centres the stop's map point, and the flag
                    // is cleared so the next visit starts in the middle again.
                    if (hasReturnPoint) {
                        mapOffsetX = (short) -targetX;
                        mapOffsetY = (short) -targetY;
                        mapOffsetX += screenW / 2;
                        mapOffsetY += screenH / 2;
                        hasReturnPoint = false;
                        break;
                    }
                } else {
                    // Route mode centres the target point, so the route line starts at the screen
                    // centre.
                    mapOffsetX = (short) -targetX;
                    mapOffsetY = (short) -targetY;
                    mapOffsetX += screenW / 2;
                    mapOffsetY += screenH / 2;
                }
                return;
            }
            // No break: the festivals screen shares the directory's OK, up and down buttons, and
            // only resetting fiestaScroll belongs to it alone.
            case 6: // Festivals screen.
                fiestaScroll = 0;
            case 4: { // Telephone directory.
                showingWebLinks = false;
                showingPhoneLinks = false;
                try {
                    phoneTitle = Image.createImage("/titulo_telephone.png");
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    upButton = new SoftButton(originX + screenW - 5, originY + 5, 24, WidgetType.IMAGE, Image.createImage("/up.png"), null, null, Canvas.UP, this);
                    downButton = new SoftButton(originX + screenW - 5, originY + screenH - 5, 40, WidgetType.IMAGE, Image.createImage("/down.png"), null, null, Canvas.DOWN, this);
                    upButton.setVisible(true);
                    downButton.setVisible(true);

                    // Only the directory gets the OK and Volver list buttons.
                    if (state == 4) {
                        okLabelButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                        backButton = new SoftButton(originX + screenW / 2 - 10 - 5, originY + screenH, 40, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                        okLabelButton.setEnabled(true).setVisible(true)
                                .setLabel(originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, originX + screenW / 2, originY + screenH - 21 - 5, 65, "OK", plainFont, 0, 16777215);
                        backButton.setEnabled(true).setVisible(true)
                                .setLabel(originX + screenW / 2 - 21 - 5 + 1, originY + screenH - 21 + 1, originX + screenW / 2 - 21 - 5, originY + screenH - 21, 72, "Volver", plainFont, 0, 16777215);
                    }

                    widgets.addElement(okButton);
                    widgets.addElement(upButton);
                    widgets.addElement(downButton);

                    // The directory opens as a two-line phone list on its first row; lastSelected
                    // -1 makes updateScroll set up scrolling for that row.
                    if (state == 4) {
                        widgets.addElement(okLabelButton);
                        widgets.addElement(backButton);
                        showingPhoneLinks = true;
                        menuCursor = 0;
                        lastSelected = -1;
                        showList(phoneDirectory, phoneTitle);
                    }
                    bgTransparencyImage = Image.createImage("/transparencia.png");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 5: { // Gallery.
                // A newly opened gallery starts with its text at the top; pageIndex is kept, so a
                // return from the map shows the same entry.
                textScroll = 0;
                try {
                    leftButton = new SoftButton(originX + 5, originY + screenH / 2, 6, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    upButton = new SoftButton(originX + screenW / 2, originY + 5, 17, WidgetType.IMAGE, Image.createImage("/up.png"), null, null, Canvas.UP, this);
                    rightButton = new SoftButton(originX + screenW - 5, originY + screenH / 2, 10, WidgetType.IMAGE, Image.createImage("/right.png"), null, null, Canvas.RIGHT, this);
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH - 42, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    downButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/down.png"), null, null, Canvas.DOWN, this);
                    okShadow = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    upShadow = new SoftButton(originX + screenW - 5, originY + 5, 24, WidgetType.IMAGE, upButton.getImage(), null, null, Canvas.UP, this);
                    downShadow = new SoftButton(originX + screenW - 5, originY + screenH - 5, 40, WidgetType.IMAGE, downButton.getImage(), null, null, Canvas.DOWN, this);
                    wwwButton = new SoftButton(originX + 5, originY + screenH / 2, 6, WidgetType.IMAGE, leftButton.getImage(), null, null, Canvas.LEFT, this);
                    dialButton = new SoftButton(originX + screenW - 5, originY + screenH / 2, 10, WidgetType.IMAGE, rightButton.getImage(), null, null, Canvas.RIGHT, this);
                    okShadow.setEnabled(false).setVisible(false);
                    upShadow.setEnabled(false).setVisible(false);
                    downShadow.setEnabled(false).setVisible(false);
                    wwwButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + 5 + 1, originY + screenH / 2 - 21 + 1 + 1, originX + 5, originY + screenH / 2 - 21 + 1, 68, "www", plainFont, 0, 16777215);
                    dialButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW - 5 + 1, originY + screenH / 2 - 21 + 1 + 1, originX + screenW - 5, originY + screenH / 2 - 21 + 1, 72, "Dial", plainFont, 0, 16777215);
                    okLabelButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    backButton = new SoftButton(originX + screenW / 2 - 10 - 5, originY + screenH, 40, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    okLabelButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW / 2 + 1, originY + screenH - 21 - 5 + 1, originX + screenW / 2, originY + screenH - 21 - 5, 65, "OK", plainFont, 0, 16777215);
                    backButton.setEnabled(false).setVisible(false)
                            .setLabel(originX + screenW / 2 - 21 - 5 + 1, originY + screenH - 21 + 1, originX + screenW / 2 - 21 - 5, originY + screenH - 21, 72, "Volver", plainFont, 0, 16777215);
                    // The gallery's enter button has no label and stays hidden.
                    enterButton = new SoftButton(originX + screenW / 2, originY + screenH / 2, 17, WidgetType.IMAGE, okButton.getImage(), null, null, Canvas.FIRE, this);
                    enterButton.setEnabled(false).setVisible(false);
                    // The gallery has no player, so its list starts with the arrows.
                    widgets.addElement(leftButton);
                    widgets.addElement(upButton);
                    widgets.addElement(rightButton);
                    widgets.addElement(okButton);
                    widgets.addElement(downButton);
                    widgets.addElement(okShadow);
                    widgets.addElement(upShadow);
                    widgets.addElement(downShadow);
                    widgets.addElement(wwwButton);
                    widgets.addElement(enterButton);
                    widgets.addElement(dialButton);
                    widgets.addElement(okLabelButton);
                    widgets.addElement(backButton);
                    bgTransparencyImage = Image.createImage("/transparencia.png");
                    phoneTitle = Image.createImage("/titulo_telephone.png");
                    wwwTitle = Image.createImage("/titulo_www.png");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 7: { // Cover screen.
                try {
                    coverImage = Image.createImage("/portada.png");
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    leftButton = new SoftButton(originX + screenW / 2 - 10 - 5, originY + screenH, 40, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    widgets.addElement(okButton);
                    widgets.addElement(leftButton);
                    // Requests a paint so the cover appears even when no key has been pressed yet.
                    repaint();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 8: { // Main menu.
                // Both indexes go back to 0, so the next room or gallery opens on its first entry.
                stopIndex = 0;
                pageIndex = 0;
                menuCursor = savedCursor;

                try {
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    leftButton = new SoftButton(originX + screenW / 2 - 10 - 5, originY + screenH, 40, WidgetType.IMAGE, Image.createImage("/left.png"), null, null, Canvas.LEFT, this);
                    widgets.addElement(okButton);
                    widgets.addElement(leftButton);

                    menuTitleImage = Image.createImage("/titulo_menu.png");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 13: {
                try {
                    // Screen 13 has only an OK button.
                    okButton = new SoftButton(originX + screenW / 2, originY + screenH, 33, WidgetType.IMAGE, Image.createImage("/ok.png"), null, null, Canvas.FIRE, this);
                    widgets.addElement(okButton);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        } // switch (state)
    }

    /**
     * Creates the stop only when its slot is empty; paint calls this each time, so an existing
     * stop is reused at no cost.
     */
    private void loadStopA(byte stopIndex) {
        if (stopsA[stopIndex] == null) {
            try {
                // Keep only the current stop in memory.
                if (stopIndex > 0) {
                    // Only the previous slot is dropped, wrapping 0 to 5; stepping backwards
                    // leaves the following stop cached until setState clears the array.
                    stopsA[stopIndex - 1] = null;
                } else {
                    stopsA[6 - 1] = null;
                }

                switch (stopIndex) {
                    case 0: {
                        // Arguments are the photo, audio path, map x and y, title, subtitle,
                        // '+'-separated text and a count; the map point is where the map centres
                        // when this stop is left.
                        stopsA[0] = new TourStop(this, Image.createImage("/imagen_1.jpg"), "/pista_1.awb", 291, 560, "Introducci\u00f3n", "", "++", 19, null);
                        break;
                    }
                    case 1: {
                        stopsA[1] = new TourStop(this, Image.createImage("/imagen_2.jpg"), "/pista_2.awb", 827, 1237, "Ambito 1", "", "++", 21, null);
                        break;
                    }
                    case 2: {
                        stopsA[2] = new TourStop(this, Image.createImage("/imagen_3.jpg"), "/pista_3.awb", 399, 827, "Ambito 2", "", "++", 32, null);
                        break;
                    }
                    case 3: {
                        stopsA[3] = new TourStop(this, Image.createImage("/imagen_4.jpg"), "/pista_4.awb", 807, 730, "Ambito 3", "", "++", 16, null);
                        break;
                    }
                    case 4: {
                        stopsA[4] = new TourStop(this, Image.createImage("/imagen_5.jpg"), "/pista_5.awb", 789, 1079, "Ambito 4", "", "++", 20, null);
                        break;
                    }
                    case 5: {
                        stopsA[5] = new TourStop(this, Image.createImage("/imagen_6.jpg"), "/pista_6.awb", 577, 817, "Ambito 5", "", "++", 25, null);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loading rule as loadStopA over the nine stops of room 2, wrapping 0 to 8 when dropping
     * the previous slot.
     */
    private void loadStopB(byte stopIndex) {
        if (stopsB[stopIndex] == null) {
            try {
                // Keep only the current stop in memory.
                if (stopIndex > 0) {
                    stopsB[stopIndex - 1] = null;
                } else {
                    stopsB[9 - 1] = null;
                }

                switch (stopIndex) {
                    case 0: {
                        stopsB[0] = new TourStop(this, Image.createImage("/t_imagen_1.jpg"), "/t_pista_1.awb", 291, 560, "Introducci\u00f3n", "", "++", 19, null);
                        break;
                    }
                    case 1: {
                        stopsB[1] = new TourStop(this, Image.createImage("/t_imagen_2.jpg"), "/t_pista_2.awb", 827, 1237, "Ambito 1", "", "++", 21, null);
                        break;
                    }
                    case 2: {
                        stopsB[2] = new TourStop(this, Image.createImage("/t_imagen_3.jpg"), "/t_pista_3.awb", 399, 827, "Ambito 2", "", "++", 32, null);
                        break;
                    }
                    case 3: {
                        stopsB[3] = new TourStop(this, Image.createImage("/t_imagen_4.jpg"), "/t_pista_4.awb", 807, 730, "Ambito 3", "", "++", 16, null);
                        break;
                    }
                    case 4: {
                        stopsB[4] = new TourStop(this, Image.createImage("/t_imagen_5.jpg"), "/t_pista_5.awb", 789, 1079, "Ambito 4", "", "++", 20, null);
                        break;
                    }
                    case 5: {
                        stopsB[5] = new TourStop(this, Image.createImage("/t_imagen_6.jpg"), "/t_pista_6.awb", 577, 817, "Ambito 5", "", "++", 25, null);
                        break;
                    }
                    case 6: {
                        stopsB[6] = new TourStop(this, Image.createImage("/t_imagen_7.jpg"), "/t_pista_7.awb", 1005, 627, "Ambito 6", "", "++", 23, null);
                        break;
                    }
                    case 7: {
                        stopsB[7] = new TourStop(this, Image.createImage("/t_imagen_8.jpg"), "/t_pista_8.awb", 242, 666, "Ambito 7", "", "++", 26, null);
                        break;
                    }
                    case 8: {
                        stopsB[8] = new TourStop(this, Image.createImage("/t_imagen_9.jpg"), "/t_pista_9.awb", 242, 666, "Ambito 8", "", "++", 26, null);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loading rule for the 19 gallery entries. These use a constructor without an audio path;
     * most add comma-separated phone numbers and some a web link.
     */
    private void loadStopC(byte index) {
        if (stopsC[index] == null) {
            try {
                if (index > 0) {
                    stopsC[index - 1] = null;
                } else {
                    stopsC[19 - 1] = null;
                }

                switch (index) {
                    case 0: {
                        // The last argument lists the phone numbers, separated by commas.
                        stopsC[0] = new TourStop(this, Image.createImage("/asador_peque.gif"), 230, 110, "Asador El Peque", "", "Bar-Mes\u00f3n+Asador del Peque+Moderno restaurante+construido en+ladrillo y+entramados de+madera.+Situado cerca+del castillo+de Alburquerque.+Men\u00fa del d\u00eda+y especialidad+en carnes asadas+en horno de le\u00f1a+y pescados+a la plancha.+Telf.:+921 142 762 y+608 620 308.+C/ Ram\u00f3n Montalvillo+n\u00ba 17. 40200+Cu\u00e9llar+(Segovia)+", 23, null, "921 142 762,608 620 308");
                        break;
                    }
                    case 1: {
                        stopsC[1] = new TourStop(this, Image.createImage("/bodega_carchena.gif"), 570, 610, "Taberna", "Carchena", "Taberna Carchena+Se encuentra+al lado de+la plaza Mayor.+Conserva parte+de las b\u00f3vedas+de lo que fueron+unas antiguas+bodegas bajo+la plaza Mayor.+Raciones variadas+y especialidad+en almejas+a la marinera+y pulpo+a la gallega.+Telf.+921 140 141 y+669 370 142+C/ Carchena s/n+", 20, null, "921 140 141,669 370 142");
                        break;
                    }
                    case 2: {
                        stopsC[2] = new TourStop(this, Image.createImage("/burguer_piscis.gif"), 650, 570, "Burguer Piscis", "", "Burguer+Piscis+Situado en+la zona de los+bares de tapeo,+y a pocos metros+de la plaza Mayor,+en la desaparecida+puerta de Carchena+que cerraba+las murallas del+segundo recinto+junto a los+conventos de+San Francisco,+Santa Ana y+La Concepci\u00f3n.+Gran variedad+en hamburguesas+y comida r\u00e1pida.+Telf.: 921 142 309+C/ Carchena+n\u00ba 25. 40200+Cu\u00e9llar+(Segovia)+", 25, null, "921 142 309");
                        break;
                    }
                    case 3: {
                        stopsC[3] = new TourStop(this, Image.createImage("/cafe_cupula.gif"), 620, 710, "Caf\u00e9 La C\u00fapula", "", "Caf\u00e9-Teatro+La C\u00fapula+de San Pedro+Se encuentra+junto a la+desaparecida+puerta de+San Pedro.+Es una cafeter\u00eda+dentro de+la iglesia+que est\u00e1+documentada desde+el a\u00f1o 1095.+Posee un+\u00e1bside-fortaleza+con paso de+ronda y saeteras.+Su interior es+fundamentalmente+g\u00f3tico y+ha sido restaurada+respetando+la arquitectura+de dicho templo.+Se celebran+conciertos y+todo tipo de+eventos.+Gran confort+amplios espacios+y terraza.+Degustaci\u00f3n+de tapas+variadas,+aperitivos y+vinos de Ribera.+Tef. 921 142 771+C/ San Pedro+n\u00ba 26. 40200+Cu\u00e9llar+(Segovia).+", 42, null, "921 142 771");
                        break;
                    }
                    case 4: {
                        // This entry uses the shorter constructor with neither web nor phone
                        // links, so its text page shows no www or Dial buttons.
                        stopsC[4] = new TourStop(this, Image.createImage("/figon_sotanillo.gif"), 590, 680, "Rest-Bar Fig\u00f3n", "El Sotanillo", "Restaurante-Bar+Fig\u00f3n El Sotanillo+Situado en+la Zona de+Tapas.+Fig\u00f3n t\u00edpico+conservando+gran parte de+sus pilastras+y b\u00f3vedas+originales+que le dan un+ambiente+muy acogedor.+Comida castellana+y gran variedad+de platos+combinados,+pizzas,+raciones y+tapas.+C/ San Pedro+n\u00ba 12. 40200.+Cu\u00e9llar+(Segovia)+", 25);
                        break;
                    }
                    case 5: {
                        // The count matches the text: the description here has 15 '+'-terminated
                        // segments and the count is 15.
                        stopsC[5] = new TourStop(this, Image.createImage("/kebab_ditirambo.gif"), 560, 660, "Hostal-Bar", "Ditirambo", "Hostal-Bar+Ditirambo+Situado junto+a la plaza Mayor.+Tiene+12 habitaciones.+Bar con+comida r\u00e1pida.+Especialidad en+Doner kebab.+Telf. 921 140 693.+C/ Santa Marina+n\u00ba 3. 40200+Cu\u00e9llar.+Segovia.+", 15, null, "921 140 693");
                        break;
                    }
                    case 6: {
                        // The web link argument is a label, a colon, then the address.
                        stopsC[6] = new TourStop(this, Image.createImage("/malaparte.gif"), 80, 30, "Vinos Malaparte", "", "Bodegas de Frutos+Mar\u00edn.+Vinos Malaparte+Se localizan a+3 Km de Cu\u00e9llar.+En la carretera+que va+de Cu\u00e9llar al+Santuario de+El Henar.+Se pueden+visitar las+bodegas previa+reserva en el+tel\u00e9fono+921 105 204+Las Bodegas+de Frutos Mar\u00edn+embotellan la+marca MALAPARTE+con uvas propias+de las vi\u00f1as+que se+encuentran+junto a las+bodegas.+Estos vinos+est\u00e1n envejecidos+en barricas de+roble,+produciendo+vino joven y+crianza con+denominaci\u00f3n+\u201cVinos de+Castilla y Le\u00f3n\u201d+www.vinos+malaparte.es+info@+vinosmalaparte+.es+", 41, "Vinos Malaparte:www.vinosmalaparte.es", "921 105 204");
                        break;
                    }
                    case 7: {
                        stopsC[7] = new TourStop(this, Image.createImage("/pizzeria_lasaldabas.gif"), 700, 800, "Pizzer\u00eda", "Las Aldabas", "Pizzer\u00eda-Bar+Las Aldabas+Se encuentra en+plena zona de+los Bares de Tapas+y en el centro+de la zona+comercial.+Gran variedad+de pizzas,+tapas tradicionales+y canap\u00e9s.+Telf. 921 140 114+C/ La Resina+n\u00ba 10. 40200+Cu\u00e9llar+(Segovia)+", 17, null, "921 140 114");
                        break;
                    }
                    case 8: {
                        stopsC[8] = new TourStop(this, Image.createImage("/restaurante_elhenar.gif"), 100, 170, "Rest. El Henar", "", "Restaurante+El Henar+Situado a+5Km de Cu\u00e9llar,+junto al Santuario+de El Henar.+En un entorno+privilegiado+con una amplia+zona arbolada+y con espacios+de ocio para+los m\u00e1s j\u00f3venes.+Especializado+en banquetes y+grandes eventos.+Tels.+921 142 453 y+921 141 722.+info@elhenar.com+www.elhenar.com+Ctra. de El Henar+Km 5.+40220 Cu\u00e9llar+(Segovia)+", 25, "El Henar:www.elhenar.com", "921 142 453,921 141 722");
                        break;
                    }
                    case 9: {
                        stopsC[9] = new TourStop(this, Image.createImage("/restaurante_elparque.gif"), 40, 380, "Rest. El Parque", "", "Restaurante+El Parque+Moderno restaurante+situado junto+al Castillo+de Alburquerque.+Ambiente acogedor+con decoraci\u00f3n+en ladrillo y+mobiliario castellano.+Men\u00fa del d\u00eda.+Carta muy variada.+Especialidad+a la plancha+y gran variedad+de raciones.+Telf. 921 142 297.+Ctra. de Valladolid+n\u00ba 6. 40200+Cu\u00e9llar+(Segovia)+", 21, null, "921 142 297");
                        break;
                    }
                    case 10: {
                        stopsC[10] = new TourStop(this, Image.createImage("/restaurante_estautobuses.gif"), 680, 900, "Rest-Bar Estaci\u00f3n", "de Autobuses", "Mes\u00f3n-Bar+La Estaci\u00f3n+de Autobuses+Se localiza en+el edificio de+la Estaci\u00f3n+de Autobuses+y muy cerca de+la zona de+los bares de+tapas.+Especializado en+guisos caseros+y cocina de+temporada.+Paellas de encargo+y tencas+todo el a\u00f1o.+Telf.: 921 142 157+Bartolom\u00e9 de+la Cueva+n\u00ba 2. 40200+Cu\u00e9llar+(Segovia)+", 24, null, "921 142 157");
                        break;
                    }
                    case 11: {
                        stopsC[11] = new TourStop(this, Image.createImage("/restaurante_florida.gif"), 1020, 1275, "Rest-Hotel", "Florida", "Restaurante-Hotel+Florida+Situado a solo+2 Km de la+Villa de Cu\u00e9llar+en pleno+\u201cmar de pinares\u201d.+Tiene 10 amplias+habitaciones con+todas las comodidades.+Amplios salones+desde 25 a 450+personas.+Especializado en+bodas y+grandes eventos.+La gastronom\u00eda+tradicional+se combina con+una exquisita+comida creativa.+Tels:+921 140 368 y+921 140 275.+navalcanto@terra.es+www.hotelflorida.es.vg+Ctra. CL-601.+Km. 54.+40200 Cu\u00e9llar+(Segovia)+", 29, "Hotel Florida:www.hotelflorida.es.vg", "921 140 368,921 140 275");
                        break;
                    }
                    case 12: {
                        stopsC[12] = new TourStop(this, Image.createImage("/restaurante_fonsi.gif"), 20, 190, "Rest-Bar FONSI", "", "Restaurante-Bar+FONSI+Muy pr\u00f3ximo+al castillo,+junto+a la salida+hacia Valladolid.+Grandes salones+para celebra+cualquier tipo+de evento.+Men\u00fa del d\u00eda,+bodas,+banquetes y+meriendas.+Capacidad para+700 personas.+Telf.:+921 140 964 y+627 542 781+C/ Brasil+n\u00ba 11. 40200+Cu\u00e9llar+(Segovia)+", 24, null, "921 140 964,627 542 781");
                        break;
                    }
                    case 13: {
                        stopsC[13] = new TourStop(this, Image.createImage("/restaurante_rinconcastellano.gif"), 550, 590, "Rest-Hotel", "Rinc\u00f3n Castellano", "Restaurante-Hoster\u00eda+El Rinc\u00f3n Castellano+Localizado en+la plaza Mayor+de Cu\u00e9llar.+Tiene 8 amplias+habitaciones con un+ambiente t\u00edpico+castellano,+ba\u00f1o incorporado+y un amplio+sal\u00f3n com\u00fan.+Dos+amplios comedores+para disfrutar de+la gastronom\u00eda+castellana como+el cordero lechal+asado en su horno+de le\u00f1a.+Tel.: 921 141 031.+Fax. 921140 317.+info@elrincon+castellano.com+www.elrincon+castellano.com+Plaza Mayor, 13.+40200 Cu\u00e9llar+(Segovia)+", 29, "Castellano:www.elrinconcastellano.com", "921 141 031");
                        break;
                    }
                    case 14: {
                        stopsC[14] = new TourStop(this, Image.createImage("/restaurante_sanbasilio.gif"), 200, 410, "Rest. San Basilio", "", "Restaurante+San Basilio+Situado junto+al castillo.+Su edificio+forma parte+de lo que fue+el convento+de San Basilio+construido en+el siglo XVII+por los monjes+basilios que+se trasladaron+desde su+primitivo convento+junto al r\u00edo+Cega+hasta las puertas+de las murallas+(Puerta de+Robledo)+y junto al+castillo de+Alburquerque.+Sus salones+est\u00e1n decorados+al estilo+castellano+destacando las+maderas de su+mobiliario y+de sus techos.+Gran variedad+en comida+castellana.+Especialidad en+carne \u201ca la piedra\u201d+y lechazo asado+en horno+de le\u00f1a.+TelF.: 921 142 295+C/ San Andr\u00e9s+n\u00ba 40. 40200+Cu\u00e9llar+(Segovia)+www.restaurantesanbasilio.com+sanbasilio+@restaurantesanbasilio.com+", 49, "Sanbasilio:www.restaurantesanbasilio.com", "921 142 295");
                        break;
                    }
                    case 15: {
                        stopsC[15] = new TourStop(this, Image.createImage("/restaurante_yonba.gif"), 870, 1160, "Rest-Bar Yon-Ba", "", "Restaurante-Bar+Yon-Ba+Situado junto+al convento+de Santa Clara+y al lado+del edificio+de Mercadona+Restaurante+especializado en+comidas caseras,+men\u00fas del d\u00eda+y gran variedad+de raciones.+Telf. 921 144 970+C/ Miguel \u00c1ngel+Asturias+n\u00ba 2. 40200+Cu\u00e9llar+(Segovia)+", 20, null, "921 144 970");
                        break;
                    }
                    case 16: {
                        stopsC[16] = new TourStop(this, Image.createImage("/tirontillana.gif"), 1000, 1280, "CTR Tirontillana", "", "CTR Tirontillana+Situado en+Dehesa de+Cu\u00e9llar,+a 7 Km de+la Villa de+Cu\u00e9llar.+Gran casona+construida al+estilo tradicional+con muros de+mamposter\u00eda y+entramados de+madera.+Tiene 8 amplias+habitaciones+dobles y un+restaurante+para 36+comensales+donde se puede+disfrutar+de la cocina+tradicional+o a la carta.+Especialidad en+lechazo asado,+entrecot con+ salsa de+langostinos y+revueltos.+Tels.:+921 164 463 y+656 609 467+www.tirontillana.com+tirontillana@hotmail.com+", 36, "Tirontillana:www.tirontillana.com", "921 164 463,656 609 467");
                        break;
                    }
                    case 17: {
                        stopsC[17] = new TourStop(this, Image.createImage("/hotel_sanfrancisco.gif"), 680, 600, "Rest-Hotel", "San Francisco", "Hostal-Restaurante+San Francisco+En el centro de+Cu\u00e9llar.+29 habitaciones+equipadas con todas+las comodidades.+Cuatro comedores+para celebrar cualquier+tipo de+acontecimiento.+Cocina castellana+en continua+innovaci\u00f3n.+Horno de asar+de le\u00f1a,+donde los asados+de cordero lechal+le dan un toque+especial.+Especialidad en+Hojaldre de puerros,+Foie micuit con+queso de cabra+y manzana reineta+y manitas rellenas+de setas y pi\u00f1ones.+Telfs.:+921 140 009,+921 142 067.+info@hmsanfrancisco.com+www.hmsanfrancisco.com+Avda.+Camilo Jos\u00e9 Cela+n\u00ba 2. 40200+Cu\u00e9llar (Segovia)+", 36, "San Francisco:www.hmsanfrancisco.com", "921 140 009,921 142 067");
                        break;
                    }
                    case 18: {
                        stopsC[18] = new TourStop(this, Image.createImage("/hotel_santamaria.gif"), 520, 670, "Apartahotel", "Santa Marina", "En el Centro+del Conjunto+Hist\u00f3rico de+Cu\u00e9llar.+Cinco estudios+y cinco+apartamentos de+gran amplitud+y calidad.+Tels.:+921 142 786 y+695 173 739.+info@apartahotel+santamarina.es+www.apartahotel+santamarina.es+Plaza Santa Marina+1-2. 40200+Cu\u00e9llar+(Segovia)+", 20, "Santa Marina:www.apartahotelsantamarina.es", "921 142 786,695 173 739");
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Draws a '+'-separated description, one line per segment, with a shadow.
    private void drawDescription(Graphics g, String description, byte scroll) {
        // Only text followed by a '+' is drawn, so anything after the last '+' is dropped and each
        // description must end with '+'.
        short lineStart = 0;
        short position = 0;

        byte line = 0;
        g.setFont(smallFont);

        while (position < description.length()) {
            if (description.charAt(position) == '+') {
                g.setColor(0);
                // The clip keeps the text inside the frame and, in the small layout, above the
                // "Volver" label.
                if (layoutMode == 0) {
                    g.clipRect(frameX, frameY, cellWidth, originY + screenH - 21 - 10);
                } else {
                    g.clipRect(frameX, frameY, cellWidth, cellHeight);
                }
                g.drawString(description.substring(lineStart, position), frameX + cellWidth / 2 + 1, scroll * 5 * 3 + frameY + 5 + line * 5 * 3 + 1, 17);
                g.setColor(16777215);
                g.drawString(description.substring(lineStart, position), frameX + cellWidth / 2, scroll * 5 * 3 + frameY + 5 + line * 5 * 3, 17);
                lineStart = (short) (position + 1);
                line++;
            }
            position++;
        }
    }

    /**
     * When the stack already holds historyCapacity entries the state is dropped and nothing is
     * stored.
     */
    private void pushHistory(byte state) {
        if (historySize < historyCapacity) {
            historyStack[historySize] = state;
            historySize++;
        }
    }

    /**
     * Returns the most recently pushed state; precondition: at least one entry was pushed.
     */
    private byte popHistory() {
        historySize--;
        return historyStack[historySize];
    }

    /**
     * Stops playback when the player exists; the map, list and menu screens have no player.
     */
    private void closeVolume() {
        if (playButton != null) {
            playButton.stopPlayback();
        }
    }

    /**
     * Resets paging and sets up the visible rows; okLabelButton must already exist, since the page
     * size depends on its position.
     */
    private void showList(Vector listItems, Image listTitle) {
        firstVisible = 0;
        this.listItems = listItems;
        listTitleImage = listTitle;

        int spacing;
        if (showingPhoneLinks) {
            spacing = 52;
        } else {
            spacing = 27;
        }
        int listTop = frameY + 37 + 5;
        // Row spacing is the row height plus 2 px: with OK at y 300, a 20 px image and frameY 50
        // the list top is 92, so (300 - 20 - 92) / 27 = 6 web rows fit.
        itemsPerPage = (byte) ((okLabelButton.getY() - okLabelButton.getImage().getHeight() - listTop) / spacing);
        // Starts or restarts label scrolling for the first row.
        updateScroll(this.listItems);
        System.out.println(new StringBuffer("displayListItemsPerPage:").append(itemsPerPage).toString());
        System.out.println(new StringBuffer("item count:").append(this.listItems.size()).toString());
    }

    /**
     * Moves the cursor page by page through listItems, closes the list on left and opens the
     * selected link on OK.
     */
    private void navigateList() {
        // Left closes the list and returns to the text view.
        if (leftPressed) {
            // Left closes the list and returns to the text page; the arrows handled below still
            // see the old list this pass.
            showingPhoneLinks = false;
            showingWebLinks = false;
            backButton.setEnabled(false).setVisible(false);
            okLabelButton.setEnabled(false).setVisible(false);
            cancelScroll();
        }

        Vector list = this.listItems;

        if ((upPressed || downPressed) && list != null) {
            // The size is cast to byte, so paging expects lists of at most 127 rows.
            byte size = (byte) list.size();
            if (upPressed) {
                // A list that fits on one page wraps from the first row to the last.
                if (size <= itemsPerPage) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = (byte) (size - 1);
                    }
                } else if (menuCursor % itemsPerPage == 0) {
                    // At the top row of a page, up shows the previous page and selects its last
                    // row; paging relies on firstVisible always being a multiple of itemsPerPage.
                    firstVisible -= itemsPerPage;
                    menuCursor = (byte) (firstVisible + itemsPerPage - 1);
                } else {
                    menuCursor--;
                }

                // Wrap to the last page.
                if (menuCursor < 0) {
                    // Wraps to the last page: with 7 rows and 3 per page firstVisible becomes (7 /
                    // 3 + 1 - 1) × 3 = 6, and since 6 + 2 is past the end the cursor goes to row
                    // 6.
                    firstVisible = (byte) ((size / itemsPerPage + (size % itemsPerPage == 0 ? 0 : 1) - 1) * itemsPerPage);
                    if (firstVisible + itemsPerPage - 1 >= size) {
                        menuCursor = (byte) (size - 1);
                    } else {
                        menuCursor = (byte) (firstVisible + itemsPerPage - 1);
                    }
                }
            } else if (downPressed) {
                // On the last row of a full page down shows the next page: with 3 per page, cursor
                // 2 moves firstVisible to 3.
                if (size > itemsPerPage && (menuCursor + 1) % itemsPerPage == 0) {
                    firstVisible += itemsPerPage;
                }

                menuCursor++;

                // Past the last row the list returns to the first page and row.
                if (menuCursor >= size) {
                    firstVisible = (byte) 0;
                    menuCursor = (byte) 0;
                }
            }
            // The scroll timer follows the new selection.
            updateScroll(list);
        }

        if (firePressed) {
            String link = ((ListItem) list.elementAt(menuCursor)).getValue();

            // Phone rows are dialled (2), web rows are opened (1).
            int linkType = showingPhoneLinks ? 2 : 1;
            // The list is closed before the link is handed over, so the text page is shown when
            // control returns.
            showingPhoneLinks = false;
            showingWebLinks = false;

            backButton.setEnabled(false).setVisible(false);
            okLabelButton.setEnabled(false).setVisible(false);

            cancelScroll();

            firePressed = false;
            controller.openLink(linkType, link);
        }
    }

    /**
     * Paints the current page of listItems with a frame around the selected row and the list
     * buttons on top.
     */
    private void drawList(Graphics g) {
        Vector dataList = this.listItems;
        boolean twoLine = this.showingPhoneLinks;

        g.setColor(0);
        g.fillRect(0, 0, canvasW, canvasH);

        g.setColor(16777215);
        g.drawImage(backgroundImages[layoutMode], originX, originY, 20);
        g.drawImage(bgTransparencyImage, frameX, frameY, 20);
        g.drawImage(listTitleImage, frameX + cellWidth / 2, frameY, 17);

        g.setColor(15663086);
        // Rows are clipped 1 px wider on each side than the text area so the selection frame is
        // not cut off.
        int left = frameX + 5 - 1;
        int w = cellWidth - 10 + 2;
        int h = 27;

        int sx, sy, sw, sh;
        // The clip is saved because each row sets its own clip, and it is restored before the
        // frame and buttons are drawn.
        sx = g.getClipX();
        sy = g.getClipY();
        sw = g.getClipWidth();
        sh = g.getClipHeight();

        int centerText = frameX + cellWidth / 2;
        int leftText = frameX + 10;
        int textOffset = 0;
        int y = frameY + 37 + 5;

        // Phone rows are 52 px tall with the label lowered by 6 px and the number on a second
        // line.
        if (twoLine) {
            h += 25;
            textOffset = 6;
        }

        int s = dataList.size();
        byte limit = itemsPerPage;
        int pos = firstVisible;

        int lastRowSelected = 0;
        int paintRowVisible = 0;

        // At most itemsPerPage rows are drawn, starting at firstVisible.
        while (pos < s && paintRowVisible < limit) {
            int iy = y - 1;
            ListItem listItem = (ListItem) dataList.elementAt(pos);

            g.setClip(left, iy, w, h);

            g.setFont(boldFont);
            if (pos != menuCursor) {
                // Labels too wide for a row are left-aligned and clipped when not selected, so
                // their start stays readable.
                if (listItem.needsScroll()) {
                    g.drawString(listItem.getLabel(), leftText, y + textOffset, 20);
                } else {
                    g.drawString(listItem.getLabel(), centerText, y + textOffset, 17);
                }
            } else {
                lastRowSelected = paintRowVisible;

                // The selected long label scrolls; draw its visible window.
                if (listItem.needsScroll()) {
                    // The selected long label is drawn from selectedText between scrollStart and
                    // charLimit, the window that the scroll timer moves.
                    g.drawChars(selectedText, scrollStart, charLimit - scrollStart, centerText, y + textOffset, 17);
                } else {
                    g.drawString(listItem.getLabel(), centerText, y + textOffset, 17);
                }
            }

            if (twoLine) {
                y += 25;
                g.setFont(plainFont);
                g.drawString(listItem.getValue(), centerText, y + textOffset, 17);
            }
            y += 25;
            pos++;
            paintRowVisible++;
        }

        g.setClip(sx, sy, sw, sh);
        // The frame is drawn on the row the selection occupies on screen, counted from the top of
        // the page.
        if (twoLine) {
            g.drawRect(frameX + 5, frameY + 30 + 5 + (5 + lastRowSelected * h), cellWidth - 10, h);
        } else {
            g.drawRect(frameX + 5, frameY + 30 + 5 + (5 + lastRowSelected * 25), cellWidth - 10, 25);
        }

        okLabelButton.draw(g);
        backButton.draw(g);
        upButton.draw(g);
        downButton.draw(g);
    }

    /**
     * Safe to reach with no timer running: it does nothing then.
     */
    private void cancelScroll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    // Starts scrolling the selected label when it is too wide for its row.
    private void updateScroll(Vector list) {
        // A running scroll is stopped and the previously selected row repainted, so its label goes
        // back to its static form.
        if (this.scrollTimer != null) {
            this.cancelScroll();
            repaint(frameX + 5, frameY + 30 + 5 + (5 + lastSelected * 25), cellWidth - 10, 25);
        }

        // Scrolling is set up only when the selection changed; setting lastSelected to -1
        // beforehand forces this.
        if (lastSelected != menuCursor) {
            lastSelected = menuCursor;

            ListItem item = (ListItem) list.elementAt(menuCursor);
            if (item.needsScroll()) {
                selectedText = item.getLabel().toCharArray();

                // The row width is 164 px: with 8 px characters 20 fit, since adding the 21st
                // would reach 168 px.
                int lengthRow = cellWidth - 10 - 2;

                int used = 0;
                short charLimitInitial = 0;

                for (int i = 0; i < this.selectedText.length; i++) {
                    int currentCharWidth = boldFont.charWidth(this.selectedText[i]);
                    if (used + currentCharWidth >= lengthRow) {
                        break;
                    }
                    charLimitInitial++;
                    used += currentCharWidth;
                }
                charLimit = charLimitInitial;

                this.maxCharIndex = charLimitInitial;
                this.scrollStart = 0;

                // The first scroll step comes one second after selection and then one every
                // second.
                this.scrollTimer = new Timer();
                AnimationTask task = new AnimationTask(this);
                scrollTimer.scheduleAtFixedRate(task, 1000, 1000);
            }
        }
    }

    /**
     * Measured in the bold list font; widths of 164 px or more need scrolling.
     */
    public static boolean isTooWide(String str) {
        if (boldFont.stringWidth(str) >= cellWidth - 10 - 2) {
            return true;
        }
        return false;
    }

    /**
     * A widget reports its game action, handled as a press followed at once by a release.
     */
    public final void onResult(SoftButton softButton) {
        int gameAction = softButton.getAction();
        handleKeyDown(gameAction);
        handleKeyUp(gameAction);
    }

    /**
     * onShow sets paused; onHide clears it.
     */
    public final void onShow() {
        setPaused(true);
    }

    public final void onHide() {
        setPaused(false);
    }

    /**
     * While paused, the navigation buttons are disabled so taps reach only the volume controls;
     * these buttons must exist on the current screen.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;

        boolean enabled = !paused;
        leftButton.setEnabled(enabled);
        upButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        okButton.setEnabled(enabled);
        downButton.setEnabled(enabled);

        repaint();
    }

    /**
     * Switches to background set 1 and loads its GIF variants into both slots; a failed load keeps
     * whatever the slot held, and the canvas is repainted.
     */
    static void loadNextWallpaper(TourCanvas canvas) {
        canvas.wallpaperIndex = 1;

        String suffix = String.valueOf(canvas.wallpaperIndex);
        try {
            canvas.backgroundImages[0] = Image.createImage(new StringBuffer("/fondo").append(suffix).append(".gif").toString());
            canvas.backgroundImages[1] = Image.createImage(new StringBuffer("/fondo_hi").append(suffix).append(".gif").toString());
        } catch (IOException ex) {
            // Keep the current background if a file is missing.
        }

        canvas.repaint();
    }

    /**
     * These static accessors let other classes in the package read and move the scrolling window
     * of the selected label through a given canvas.
     */
    static short getCharLimit(TourCanvas canvas) {
        return canvas.charLimit;
    }

    static char[] getSelectedText(TourCanvas canvas) {
        return canvas.selectedText;
    }

    static void setScrollStart(TourCanvas canvas, short start) {
        canvas.scrollStart = start;
    }

    static short getMaxCharIndex(TourCanvas canvas) {
        return canvas.maxCharIndex;
    }

    static void setCharLimit(TourCanvas canvas, short limit) {
        canvas.charLimit = limit;
    }

    static short getScrollStart(TourCanvas canvas) {
        return canvas.scrollStart;
    }

    /**
     * The frame origin and lastSelected let callers work out the on-screen area of the scrolling
     * row.
     */
    static short getFrameX(TourCanvas canvas) {
        return canvas.frameX;
    }

    static short getFrameY(TourCanvas canvas) {
        return canvas.frameY;
    }

    static short getLastSelected(TourCanvas canvas) {
        return canvas.lastSelected;
    }

    static short getCellWidth() {
        return cellWidth;
    }
}
