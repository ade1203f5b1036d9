/*
 * Runs one round of darts on a canvas driven by its own thread, which steps a state machine about
 * every 50 ms and asks for a repaint. Each dart goes through four steps, each advanced by FIRE:
 * aiming, where the crosshair drifts at random and arrow keys nudge it; a horizontal swing; a
 * vertical swing; and a throw animation. The swing values offset the crosshair to give the target.
 * The dart then flies there over a fixed number of frames, the ring it lands in is scored, and the
 * next dart is readied. After the last dart the loop stops and the app moves to name entry or the
 * score list, depending on whether the score qualifies.
 */
package unnamed;

import com.evdavia.japdarts.app.JapDarts;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
    extends Canvas
    implements Runnable {
    public boolean needsRedraw = true;

    /* Resources */
    public Font font = null;

    /**
     * Counts darts that have landed; lockTarget uses it as an index into dartPositions, so it must
     * stay below that array's length of five.
     */
    public int dartsThrown = 0;
    public int totalDarts = 1;

    /**
     * Landing point (x, y) of each throw, drawn as small crosses by drawThrows.
     */
    public int[][] dartPositions = null;

    /**
     * ringScores is indexed from the centre outward, so index 0 is the bullseye worth 10;
     * ringCount must not exceed its length.
     */
    public int ringCount = 8;
    public int[] ringScores = {
        10, 8, 6, 5, 4, 3, 2, 1};

    public int score = 0;
    /**
     * The HUD is only repainted while this is set; addScore sets it and drawHud clears it, and it
     * starts true so the first paint draws the HUD.
     */
    public boolean scoreDirty = true;

    /* Graphical Constants */
    public int[] ringColors = {
        0xFFFFFF, 0x000000};

    /**
     * Both wobble and moveStep are derived from ringWidth in layout.
     */
    public int wobble = 0;
    public int moveStep = 0;

    public int crosshairColor = 0xFF0000;
    public int boardColor = 0x009900;
    public int ringWidth = 0;

    public int margin = 10;

    public int centerX = 0;
    public int centerY = 0;

    public int crosshairX = 0;
    public int crosshairY = 0;

    public int canvasWidth = 0;
    public int canvasHeight = 0;
    /**
     * The play range excludes the right and bottom swing bars, each sideSize wide.
     */
    public int rangeX = 0;
    public int rangeY = 0;

    /**
     * Height of the HUD strip below the play area: one font line plus 2 pixels.
     */
    public int infoHeight = 0;
    public int pad = 4;
    public int sideSize = 16;

    /**
     * Swing offsets run between -100 and 100. The two swings share swingDir, so the vertical swing
     * starts in whatever direction the horizontal one was last moving.
     */
    public int swingX = 0;
    public int swingY = 0;
    public int swingSpeed = 20;
    public int swingDir = 1;

    public int state = STATE_READY;
    private final static int STATE_READY = 0;
    private final static int STATE_SWING_X = 1;
    private final static int STATE_SWING_Y = 2;
    private final static int STATE_THROWING = 3;
    private final static int STATE_FINISHED = 4;

    /**
     * targetX and targetY are locked when the throw starts. The dart then moves stepX per frame
     * from (startX, startY), the bottom-left corner, toward the target.
     */
    public int targetX = 0;
    public int targetY = 0;
    public int dartX = 0;
    public int dartY = 0;
    public int stepX = 0;
    public int startX = 0;
    public int startY = 0;
    public int flightFrames = 10;
    public int frameCount = 0;

    public Random random = null;

    /**
     * Holds the game action of the key currently held, or Integer.MIN_VALUE when none is held.
     * handleKeys polls it every tick, so holding an arrow key keeps moving the crosshair.
     */
    public int gameAction = Integer.MIN_VALUE;

    /**
     * random and dartPositions must exist before layout, which calls resetDart, and infoHeight
     * must be set before layout subtracts it. The thread is started last so that run sees fully
     * set fields.
     */
    public GameCanvas() {
        font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        dartPositions = new int[][] {
            new int[2], new int[2], new int[2], new int[2], new int[2]};

        random = new Random();

        infoHeight = font.getHeight() + 2;
        layout();

        new Thread(this).start();
    }

    /**
     * Example: a 176x208 canvas with a 14-pixel font gives infoHeight 16 and canvasHeight 192.
     * That yields rangeX 160 and rangeY 176, so ringWidth is (160-20)/8 = 17, the centre is (80,
     * 88), wobble is 5 and moveStep is 4.
     */
    private void layout() {
        canvasWidth = getWidth();
        canvasHeight = getHeight() - infoHeight;

        rangeX = canvasWidth - sideSize;
        rangeY = canvasHeight - sideSize;

        // ringWidth is the step in diameter between rings, so ring i has radius
        // (ringCount-i)*ringWidth/2; in the example the outer radius is 68.
        ringWidth = (Math.min(rangeX, rangeY) - 2 * margin) / ringCount;

        centerX = rangeX / 2;
        centerY = rangeY / 2;

        crosshairX = centerX;
        crosshairY = centerY;

        wobble = ringWidth / 3;
        moveStep = ringWidth / 4;

        startX = 0;
        startY = rangeY;

        resetDart();
    }

    public final void sizeChanged(
        int canvasWidth, int canvasHeight) {
        layout();
    }

    /**
     * rangeX and rangeY must be positive, because randomBelow of zero throws ArithmeticException.
     * gameAction is cleared so a key held through the throw does not move the new crosshair.
     */
    private void resetDart() {
        dartX = startX;
        dartY = startY;

        crosshairX = randomBelow(rangeX);
        crosshairY = randomBelow(rangeY);

        swingX = 0;
        swingY = 0;

        gameAction = Integer.MIN_VALUE;
    }

    public final void paint(Graphics g) {
        // During the two swing states the board and earlier throws are not redrawn; only the bars
        // and crosshair are painted over the previous frame.
        if (state != STATE_SWING_X && state != STATE_SWING_Y) {
            g.setColor(boardColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);

            // Discs are drawn from largest to smallest in alternating colours, so each smaller
            // disc covers the middle of the one before.
            for (int i = 0; i < ringCount; i++) {
                g.setColor(ringColors[i % 2]);
                int radius = (ringCount - i) * ringWidth / 2;
                g.fillArc(
                    centerX - radius, centerY - radius,
                    radius * 2, radius * 2,
                    0, 360);
            }

            drawThrows(g);
        }

        drawBars(g);

        if (state == STATE_THROWING) {
            drawDart(g);
        }
        else if (state != STATE_FINISHED) {
            drawCrosshair(g);
        }

        if (scoreDirty) {
            // The origin is shifted below the play area so drawHud can draw from y = 0.
            g.translate(0, canvasHeight);
            drawHud(g);
            g.translate(0, -canvasHeight);
        }
    }

    /**
     * The right bar shows swingY and the bottom bar shows swingX. A swing of -100..100 becomes a
     * level of 0..200, scaled over the bar's inner length. Example: canvasWidth 176 gives an inner
     * length of 176-8-16-14 = 138, so swingX 0 puts the knob at 7+4+69 = 80.
     */
    private void drawBars(Graphics g) {
        g.setColor(0x000000);

        int barRadius = (sideSize / 2) - 1;

        g.fillRoundRect(
            canvasWidth - sideSize - pad / 2, pad,
            sideSize, canvasHeight - 2 * pad - sideSize, sideSize / 2, sideSize / 2);

        g.fillRoundRect(
            pad, canvasHeight - sideSize - pad / 2,
            canvasWidth - 2 * pad - sideSize, sideSize, sideSize / 2, sideSize / 2);

        int level = 100 + swingY;
        int barY = barRadius + pad
            + (level * (canvasHeight - 2 * pad - sideSize - (2 * barRadius))) / 200;

        level = 100 + swingX;
        int barX = barRadius + pad
            + (level * (canvasWidth - 2 * pad - sideSize - (2 * barRadius))) / 200;

        g.setColor(0xFF0000);

        g.fillArc(
            canvasWidth - sideSize / 2 - barRadius-pad/2, barY - barRadius,
            barRadius * 2, barRadius * 2, 0, 360);

        g.fillArc(
            barX - barRadius, canvasHeight - sideSize / 2 - barRadius-pad/2,
            barRadius * 2, barRadius * 2, 0, 360);
    }

    private void drawHud(Graphics g) {
        scoreDirty = false;

        g.setColor(boardColor);

        g.fillRect(0, 0, canvasWidth, infoHeight);

        g.setColor(0xFFFFFF);
        g.setFont(font);

        g.drawString("pts " + score, 1, infoHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(
            (totalDarts - dartsThrown) + " darts",
            canvasWidth - 1, infoHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawCrosshair(Graphics g) {
        g.setColor(crosshairColor);

        g.drawLine(crosshairX - 4, crosshairY, crosshairX + 4, crosshairY);
        g.drawLine(crosshairX, crosshairY - 4, crosshairX, crosshairY + 4);
    }

    private void drawDart(Graphics g) {
        g.setColor(crosshairColor);

        /* Simulate perspective... */
        int rad = (targetX - dartX > (targetX - dartX) / 2) ? 10 : 20;

        g.drawLine(
            dartX - rad, dartY - rad, dartX + rad, dartY + rad);

        g.drawLine(
            dartX - rad, dartY + rad, dartX + rad, dartY - rad);

        g.drawArc(
            dartX - rad / 2, dartY - rad / 2,
            rad, rad, 0, 360);
    }

    private void drawThrows(Graphics g) {
        g.setColor(crosshairColor);

        for (int i = 0; i < dartsThrown; i++) {
            g.drawLine(
                dartPositions[i][0] - 5, dartPositions[i][1] - 5,
                dartPositions[i][0] + 5, dartPositions[i][1] + 5);

            g.drawLine(
                dartPositions[i][0] + 5, dartPositions[i][1] - 5,
                dartPositions[i][0] - 5, dartPositions[i][1] + 5);
        }
    }

    private void moveCrosshair() {
        // Each tick adds a random step from -wobble to wobble-1 on each axis, then clamps the
        // crosshair to the play range; wobble must be positive.
        crosshairX = crosshairX + (randomBelow(2 * wobble) - wobble);
        crosshairY = crosshairY + (randomBelow(2 * wobble) - wobble);

        crosshairX = Math.max(0, Math.min(rangeX, crosshairX));
        crosshairY = Math.max(0, Math.min(rangeY, crosshairY));
    }

    public final void keyPressed(int keyCode) {
        gameAction = getGameAction(keyCode);

        // FIRE during the throw or after finishing does nothing. An exit key sets FINISHED, which
        // ends the run loop, and then returns to the menu.
        if (gameAction == Canvas.FIRE) {
            if (state == STATE_READY) {
                state = STATE_SWING_X;
            }
            else if (state == STATE_SWING_X) {
                state = STATE_SWING_Y;
            }
            else if (state == STATE_SWING_Y) {
                lockTarget();
                state = STATE_THROWING;
            }
        }
        else if (isExitKey(keyCode)) {
            state = STATE_FINISHED;
            JapDarts.instance.navigate(new MainMenu());
        }
    }

    private static boolean isExitKey(int keyCode) {
        boolean result = keyCode == -22 || keyCode == -7;

        if (!result) {
            switch (keyCode) {
                case KEY_POUND:
                case 57346:
                    result = true;
                    break;
            }
        }

        return result;
    }

    private void lockTarget() {
        // A swing of ±100 shifts the target by up to half the range, and the result is not
        // clamped. Example: rangeX 160 with swingX 40 moves the target 32 pixels right. The
        // landing point is stored now but drawn only after onDartLanded increments dartsThrown.
        targetX = crosshairX + (rangeX * swingX) / 200;
        targetY = crosshairY + (rangeY * swingY) / 200;
        // The max keeps the dart moving even when targetX is below flightFrames.
        stepX = Math.max(1, targetX / flightFrames);
        frameCount = 0;

        dartPositions[dartsThrown][0] = targetX;
        dartPositions[dartsThrown][1] = targetY;
    }

    public final void keyReleased(int keyCode) {
        gameAction = Integer.MIN_VALUE;
    }

    private void handleKeys() {
        // Moves the crosshair moveStep pixels per tick while a key is held; moveCrosshair clamps
        // it afterwards in the same update.
        switch (gameAction) {
            case LEFT:
                crosshairX -= moveStep;
                break;

            case RIGHT:
                crosshairX += moveStep;
                break;

            case UP:
                crosshairY -= moveStep;
                break;

            case DOWN:
                crosshairY += moveStep;
                break;
        }
    }

    private void updateSwingX() {
        swingX = swingX + swingDir * swingSpeed;

        // With speed 20 from 0 the value goes 20, 40 … 100, flips, then 80 … -100; it lands
        // exactly on ±100 because 100 is a multiple of the speed.
        if (swingX >= 100 || swingX <= -100) swingDir *= -1;
    }

    private void updateSwingY() {
        swingY = swingY + swingDir * swingSpeed;

        if (swingY >= 100 || swingY <= -100) swingDir *= -1;
    }

    private void updateFlight() {
        dartX = dartX + stepX;
        frameCount++;

        // On the last frame the dart snaps to the target, and that exact match is what
        // onDartLanded waits for.
        if (frameCount == flightFrames) {
            dartX = targetX;
            dartY = targetY;
        }
        else {
            // Because the start x is 0, dartX/targetX is the fraction of the flight done. Example:
            // startY 176, target (100, 50) and dartX 10 give 176 + (10*-126)/100 = 164. If targetX
            // is 0 this division throws; run logs the exception and continues, and because
            // frameCount was already incremented the dart still snaps on the last frame.
            dartY = startY + (dartX * (targetY - startY) / targetX);
        }
    }

    private void addScore() {
        // Rings are scored as squares by the larger axis distance. Example: with ringWidth 17 and
        // offsets (20, 5), the index is 40/17 = 2, worth 6 points; an index of ringCount or more
        // scores nothing.
        int ringIndex = 2 * Math.max(
            Math.abs(targetX - centerX), Math.abs(targetY - centerY)) / ringWidth;

        if (ringIndex < ringCount) score += ringScores[ringIndex];

        scoreDirty = true;
    }

    private void onDartLanded() {
        // Scoring must happen before resetDart, and dartsThrown is incremented only after the
        // landing point is final. Setting FINISHED also ends the run loop after this tick.
        if (dartX == targetX && dartY == targetY) {
            addScore();

            state = STATE_READY;
            resetDart();
            dartsThrown++;

            if (dartsThrown >= totalDarts) {
                state = STATE_FINISHED;

                if (ScoreStore.instance().qualifiesFor(score)) {
                    JapDarts.instance.navigate(new NameEntryForm(score));
                }
                else {
                    JapDarts.instance.navigate(new ScoresList());
                }
            }
        }
    }

    private int randomBelow(int value) {
        int rand = random.nextInt();

        // value must be positive. Negative draws are negated so the result normally falls in
        // 0..value-1.
        return (rand < 0) ? ((-rand) % value) : (rand % value);
    }

    private void update() {
        if (state == STATE_READY) {
            handleKeys();
            moveCrosshair();
        }
        else if (state == STATE_SWING_X) {
            updateSwingX();
        }
        else if (state == STATE_SWING_Y) {
            updateSwingY();
        }
        else if (state == STATE_THROWING) {
            updateFlight();
        }

        // Once FINISHED, no more redraws are requested.
        if (state != STATE_FINISHED) requestRedraw();
    }

    private void checkFlight() {
        // Called after repaint is requested for the tick's update, so the frame at the target is
        // requested before landing resets the dart.
        if (state == STATE_THROWING) onDartLanded();
    }

    private void requestRedraw() {
        needsRedraw = true;
    }

    public final void run() {
        while (state != STATE_FINISHED) {
            try {
                long timeStamp = System.currentTimeMillis();
                update();

                if (needsRedraw) {
                    repaint();
                }

                checkFlight();
                long timeDelta = System.currentTimeMillis() - timeStamp;

                // The wait keeps ticks near 50 ms; nothing here notifies this object, so it acts
                // as a sleep. Any exception is logged and the loop keeps running until state is
                // FINISHED.
                if (timeDelta < 50) {
                    synchronized (this) {
                        this.wait(50 - timeDelta);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
