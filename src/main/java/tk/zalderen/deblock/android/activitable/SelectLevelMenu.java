/*
 * Shows a paged grid of level blocks for one difficulty, where the player picks an unlocked level
 * or pages with arrow blocks. init makes a fresh Level and renderers, then loadBlocks adds the
 * arrow blocks at once and schedules one timer task per level slot, 40 ms apart; each task adds a
 * level block and its number label. render, called each frame, routes touches, runs due tasks,
 * syncs label alpha and draws everything. setDifficulty is expected before init, since the tasks
 * and regenerateRenderers read difficulty.ordinal(); regenerateRenderers must rerun whenever the
 * Level's block list changes.
 */
package tk.zalderen.deblock.android.activitable;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;

import tk.zalderen.deblock.android.CancellableTimerTask;
import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchPoint;
import tk.zalderen.deblock.android.gui.GuiDifficultyBlock;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.render.RenderBlock;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderString;
import tk.zalderen.deblock.android.render.RenderText;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.LevelSelector;
import tk.zalderen.deblock.game.UserBlock;

public class SelectLevelMenu implements Activitable
{

    private Deblock deblock;
    protected RenderBlock[] blockRenders;
    protected GuiElement[] guiElements;

    protected RenderGuiElement[] guiRenders;
    /**
     * Scratch values reused by render and loadBlocks so no objects are allocated per frame;
     * tempRenderX/Y hold grid units, screen coordinates or camera offsets depending on the step.
     */
    private TouchPoint tempPoint;
    private float tempRenderX, tempRenderY;
    /**
     * Zero-based index of the first level shown on the current page; the arrow blocks move it by
     * one page, levelBlocks.length.
     */
    private int startingRange = 0;
    /**
     * One slot per grid cell on the page; a slot stays null until its timer task creates the
     * block.
     */
    private GuiDifficultyBlock[] levelBlocks;
    private Difficulty difficulty;
    /**
     * Parallel to levelBlocks: task j creates slot j, and render nulls each task after running it
     * so it fires once.
     */
    private CancellableTimerTask[] timerTasks;

    protected float[] mtrxRotation = new float[16];
    protected float[] mtrxTempView = new float[16];
    protected float[] tempModelMatrix= new float[16];

    public SelectLevelMenu(Deblock d) {
        deblock = d;
    }

    public void init()
    {
        // A new empty Level holds the menu's blocks, so the block list can be cleared and refilled
        // by loadBlocks without touching a played level.
        deblock.setLevel(new Level());
        // regenerateRenderers gives one renderer to every block in the level. loadBlocks adds more
        // when the page plus arrows needs more than these 36.
        blockRenders = new RenderBlock[6*6];
        for (int i = 0; i < blockRenders.length; i++) blockRenders[i] = new RenderBlock(null);
        deblock.getGLRenderer().setBlockScale(MenuActivitable.DEFAULT_BLOCK_SCALE);
        reload();
    }

    public void reload()
    {
        loadBlocks();
        regenerateRenderers();
    }

    public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView) {
        // loadBlocks has not yet built the arrays, so nothing is handled or drawn this frame.
        if(guiElements == null || guiRenders == null || blockRenders == null) return;

        // TOUCH evt.
        boolean touchHandled = false;

        // Each GUI element is pressed if any active pointer hits it; a hit also blocks the block
        // handling below for this frame.
        for(int i = 0; i < guiElements.length; i++) {
            boolean pressedG = false;
            for(int j = 0; j < deblock.getGLRenderer().getTouchManager().getActivePointers().size(); j++) {
                tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(j);
                if(tempPoint != null) {
                    if(guiElements[i] != null && guiElements[i].onTouchEvent(tempPoint.x, tempPoint.y)) {
                        pressedG = true;
                        touchHandled = true;
                        guiElements[i].setPressState(true, tempPoint);
                    }
                }
            }
            if(!pressedG && guiElements[i] != null) guiElements[i].setPressState(false, tempPoint);
        }
        // Only the pointer with key 0 drives the block buttons, and only when no GUI element took
        // the touch.
        if(!touchHandled) {
            if(deblock.getGLRenderer().getTouchManager().getActivePointers().get(0) != null) {
                // Converts the pixel position to grid units, e.g. with BORDER_LEFT 40 and
                // BLOCK_SCALE*RENDER_SCALE 100, x 290 becomes 2.5, which lies inside a block at x
                // 2 of width 1.
                tempRenderX = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x - deblock.getGLRenderer().getGrid().getBORDER_LEFT()) / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
                tempRenderY = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y - deblock.getGLRenderer().getGrid().getBORDER_TOP()) / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
                for(Block e : deblock.getLevel().getBlocks()) {
                    if(e instanceof UserBlock && e.getVelX() == 0 && e.getVelY() == 0) {
                        // Moving blocks are skipped above; on a hit the raw screen coordinates,
                        // not grid units, go to the block's handler.
                        if(xyContainsInBlock(e, tempRenderX, tempRenderY)) {
                            tempRenderX = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x;
                            tempRenderY = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y;
                            // A clicked pointer fires the block's action and is removed so the
                            // same touch cannot fire it again next frame.
                            if(deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).isClicked()) {
                                deblock.getGLRenderer().getTouchManager().getActivePointers().remove(0);
                                ((UserBlock) e).onTouchEvent(tempRenderX, tempRenderY);
                                ((UserBlock) e).setClicked(false);
                                deblock.playMouseReleaseSound();
                                // The arrow handlers call loadBlocks, which clears the block list
                                // being iterated, so the loop must stop here.
                                break;
                            } else {
                                // The click sound plays only on the change to pressed, not on
                                // every frame the finger stays down.
                                if(!((UserBlock) e).isClicked()) deblock.playMouseClickSound();
                                ((UserBlock) e).setClicked(true);
                            }
                        } else {
                            // The finger slid off a pressed block, so it is released without
                            // firing its action.
                            if(((UserBlock) e).isClicked()) {
                                ((UserBlock) e).setClicked(false);
                                deblock.playMouseReleaseSound();
                            }
                        }

                    }
                }
            } else {
                // With no pointer 0, every pressed button is released.
                for(Block e : deblock.getLevel().getBlocks()) {
                    if(e instanceof UserBlock && e.getVelX() == 0 && e.getVelY() == 0) {
                        if(((UserBlock)e).isClicked()) {
                            ((UserBlock) e).setClicked(false);
                            deblock.playMouseReleaseSound();
                        }
                    }
                }
            }
        }
        // Clears the one-frame click flag and drops pointers marked for deletion; i-- keeps the
        // index on the element that moved into the removed slot.
        for(int i = 0; i < deblock.getGLRenderer().getTouchManager().getActivePointers().size(); i++) {
            tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(i);
            if(tempPoint != null) {
                tempPoint.clickedOnce = false;
                if(tempPoint.toBeDeleted) deblock.getGLRenderer().getTouchManager().getActivePointers().removeAt(i--);
            }
        }

        // LOGIC
        for(Block e : levelBlocks) if(e != null) e.update(0, null);
        // Tasks are polled from the render loop rather than a timer thread, so they run on the
        // drawing thread at frame granularity.
        if(timerTasks != null) {
            for(int i = 0; i < timerTasks.length; i++)
            {
                if (timerTasks[i] != null) {
                    if (timerTasks[i].getTime() <= System.currentTimeMillis()) {
                        timerTasks[i].run();
                        timerTasks[i] = null;
                    }
                }
            }
        }
        if(guiElements != null) {
            // Labels copy the alpha of their level block, so the number fades in together with it.
            // The "<" and ">" labels, in the last two slots, copy the first level block's.
            for (int i = 0; i < guiElements.length; i++) {
                int block = i < levelBlocks.length ? i : 0;
                if (guiElements[i] != null && levelBlocks[block] != null) guiRenders[i].setAlpha(levelBlocks[block].getAlpha());
            }
        }

        // DRAW
        Matrix.setLookAtM(mtrxView, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0f);		// Looking at xy plane, from up.
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0); 	// Multiply View and Projection matrices for rendering on a 2D surface.
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0,0,0, 1.0f);

        deblock.getGLRenderer().getBackground().render(mtrxProjectionAndView);

        // The angle is fixed at 0, so the rotation is an identity and the composition below only
        // combines the view with a second look-at matrix.
        float angle = 0f;
        Matrix.setRotateM(mtrxRotation, 0, angle, 0, 0, -1.0f);
        mtrxTempView = mtrxView.clone();

        Matrix.multiplyMM(mtrxView, 0, mtrxTempView, 0, mtrxRotation, 0); // Multiply the current translate matrix at mtrxView by the rotate matrix and apply the result at mtrxView
        Matrix.setLookAtM(mtrxTempView, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0f);
        mtrxRotation = mtrxView.clone();
        Matrix.multiplyMM(mtrxView, 0, mtrxRotation, 0, mtrxTempView, 0);

        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0); 	// Multiply View and Projection matrices again.

        // Every block with an assigned renderer is drawn; an exception prints its trace and skips
        // the rest of the blocks for this frame.
        if (deblock.getLevel() != null)
        {
            try {
                for (RenderBlock r : blockRenders) {
                    if (r.getBlock() != null)
                    {
                        // Negated because setLookAtM with the eye at (tx, ty) shifts the model by
                        // (-tx, -ty); the block ends up (width - gridSize*S)/2 + x*S from the
                        // left, with S = BLOCK_SCALE*RENDER_SCALE, so the grid is centred
                        // horizontally.
                        tempRenderX = -((deblock.getDisplayWidth() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + r.getBlock().getX() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
                        // Uses y + height because block y grows downward while GL y grows upward,
                        // so the model lands at (height + gridSize*S)/2 - (y + height)*S.
                        tempRenderY = (-deblock.getDisplayHeight() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + (r.getBlock().getY() + r.getBlock().getHeight()) * Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
                        Matrix.setLookAtM(r.getmModelMatrix(), 0, tempRenderX, tempRenderY, 1f, tempRenderX, tempRenderY, 0f, 0f, 1.0f, 0f);  // View matrix. Camera lookat(x, y, z, target x, target y, target z, upVector x, uvVector.y, upVector.z)
                        r.scale(null);
                        Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, r.getmModelMatrix(), 0); 	// Multiply the View, Projection and Model matrices altogether in that order.
                        r.draw(tempModelMatrix);
                    }
                }
            } catch(Exception e) { e.printStackTrace(); }
        }
        deblock.getGLRenderer().getGrid().drawGrid(mtrxProjectionAndView);

        Matrix.setLookAtM(mtrxView, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0f);		// Looking at xy plane, from up.
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0); 	// Multiply View and Projection matrices for rendering on a 2D surface.

        // GUI labels and the corner text are drawn only while this menu is the current window.
        if (equals(deblock.getCurrentWindow())) {
            try {
                for (int i = 0; i < guiElements.length; i++) {
                    if (guiRenders[i] instanceof RenderText) {
                        // GUI positions are in menu units with y measured from the top, so they
                        // are scaled by RENDER_SCALE and y is flipped against the display height.
                        tempRenderX = guiElements[i].getPosX() * Constans.RENDER_SCALE;
                        tempRenderY = deblock.getDisplayHeight() - (guiElements[i].getPosY() + guiElements[i].getHeight()) * Constans.RENDER_SCALE;
                        Matrix.setLookAtM(guiRenders[i].getmModelMatrix(), 0, -tempRenderX, -tempRenderY, 1f, -tempRenderX, -tempRenderY, 0f, 0f, 1.0f, 0f);  // View matrix. Camera lookat(x, y, z, target x, target y, target z, upVector x, uvVector.y, upVector.z)
                        guiRenders[i].scale(guiRenders[i]);
                        Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, guiRenders[i].getmModelMatrix(), 0); 	// Multiply the View, Projection and Model matrices altogether in that order.
                        ((RenderText) guiRenders[i]).justDraw(tempModelMatrix);
                    } else if (guiRenders[i] != null) guiRenders[i].draw(mtrxProjectionAndView);
                }
            } catch(Exception e) { e.printStackTrace(); }

            // Right-aligned: the x start subtracts the text width at scale 0.6 and a 10-unit
            // margin from the right edge, in units of RENDER_SCALE.
            RenderString.renderString("Version: 0.3.47", -10f - RenderText.getWidth("Version: 0.3.47", 0.6f) + deblock.getDisplayWidth() / Constans.RENDER_SCALE, deblock.getDisplayHeight() / Constans.RENDER_SCALE - 10f - 19.2f, 0.6f, mtrxProjectionAndView);
        }
    }

    /**
     * Strict bounds, so a point exactly on an edge is outside; with x 2 and width 1, 2.5 hits but
     * 2.0 and 3.0 do not.
     */
    private boolean xyContainsInBlock(Block e, float x, float y) {
        return (x > e.getX() && x < e.getX() + e.getWidth()) && (y > e.getY() && y < e.getY() + e.getHeight());
    }

    private void loadBlocks() {
        // Held for the whole rebuild so the arrays and block list are never seen half-replaced.
        deblock.getRenderLock().lock();
        // Tasks from the previous page are switched off so they cannot add blocks to the new one.
        if(timerTasks != null) {
            for(CancellableTimerTask t : timerTasks)
            {
                if (t != null) {
                    t.setActive(false);
                }
            }
        }
        deblock.getLevel().getBlocks().clear();
        // Columns times rows, each being the display size in block units minus 2 and rounded down;
        // e.g. 9.4 by 7.8 units gives 7 * 5 = 35 slots.
        levelBlocks = new GuiDifficultyBlock[(int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2) * (int) Math.floor(deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2)];
        // Two slots past the level slots hold the "<" and ">" labels.
        guiElements = new GuiElement[levelBlocks.length + 2];
        guiRenders = new RenderGuiElement[levelBlocks.length + 2];
        timerTasks = new CancellableTimerTask[levelBlocks.length];
        // regenerateRenderers needs a renderer for every block, which can be up to every level
        // slot plus both arrows.
        if (blockRenders.length < guiElements.length) {
            blockRenders = new RenderBlock[guiElements.length];
            for (int i = 0; i < blockRenders.length; i++) blockRenders[i] = new RenderBlock(null);
        }
        // Only as many tasks as levels remain; e.g. 35 slots, 50 levels and startingRange 35 give
        // 15 tasks, and a negative remainder gives none.
        for (int i = 0; i < Math.min(levelBlocks.length, LevelSelector.getLevelsNumber(difficulty) - startingRange); i++) {
            final int j = i;
            try {
                timerTasks[j] = new CancellableTimerTask() {
                    @Override
                    public void onCall() {
                        // The task may fire after the window changed or after a new page
                        // reallocated levelBlocks, so both are checked before use.
                        if (deblock.getCurrentWindow() instanceof SelectLevelMenu && levelBlocks != null && j < levelBlocks.length)
                        {
                            if (levelBlocks[j] == null) {
                                // Column j % cols minus cols/2 and row j / cols minus rows/2
                                // centre the grid on 0; with 7 columns, j = 0 is at x -3 and j = 6
                                // at x 3.
                                deblock.getLevel().getBlocks().add(levelBlocks[j] = new GuiDifficultyBlock(j % (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2) - (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2) / 2, j / (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2) - (int) Math.floor(deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2) / 2, j) {
                                    {
                                        // Locked levels are created disabled and ignore touches.
                                        setEnabled(isLevelAccessible(startingRange + j));
                                    }

                                    @Override
                                    public void onTouchEvent(float x, float y) {
                                        if (isEnabled()) {
                                            // Starts the game on this page's level, offset by
                                            // startingRange.
                                            deblock.getGame().setData(difficulty.ordinal(), startingRange + j);
                                            deblock.setCurrentWindow(deblock.getGame());
                                        }
                                    }
                                });

                                // Shows a one-based number, so level index 0 is labelled "1";
                                // alpha starts at 0 and render raises it with the block's.
                                RenderText tr = new RenderText(String.valueOf(startingRange + j + 1), 0.7f, new float[]{1f, 1f, 1f, 1f});
                                tr.setAlpha(0);
                                // Centres the label over the block: half the display width plus
                                // the block's centre in block units, minus half the text width; it
                                // sits 35 units below the block's top.
                                guiElements[j] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2f + (levelBlocks[j].getX() + levelBlocks[j].getWidth() / 2f) * Constans.BLOCK_SCALE - tr.getWidth() / 2f, deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2f + levelBlocks[j].getY() * Constans.BLOCK_SCALE + 35f, 1f, 1f);
                                guiRenders[j] = tr;
                                levelBlocks[j].setAlphaMod(0.05f);
                                // The new block needs a renderer before it can be drawn.
                                regenerateRenderers();
                            }
                        }
                    }
                };
                // Staggers the blocks: slot 0 appears after 40 ms, slot 5 after 240 ms, so they
                // cascade in order.
                timerTasks[j].setTime(System.currentTimeMillis() + (j + 1) * 40);
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Page-back arrow, shown only when earlier levels exist, at the left edge in row -1.
        if (startingRange > 0) {
            deblock.getLevel().getBlocks().add(new UserBlock(deblock.getLevel(), (int) Math.ceil(-deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE / 2f), -1, 1, 1, 0) {
                {
                    setAlpha(1f);
                }

                public void onTouchEvent(float x, float y) {
                    // Clamped at 0, so from startingRange 20 with 35 slots it returns to 0.
                    startingRange = Math.max(startingRange - levelBlocks.length, 0);
                    loadBlocks();
                }
            });

            RenderText tr = new RenderText("<", 1.6f, new float[]{1f, 1f, 1f, 1f});
            tr.setAlpha(0);
            // The last block in the list is the arrow just added, because the list was cleared and
            // level blocks arrive only later from the tasks.
            guiElements[levelBlocks.length] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2f + (deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getX() + deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getWidth() / 2f) * Constans.BLOCK_SCALE - tr.getWidth() / 2f, deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2f + deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getY() * Constans.BLOCK_SCALE + 65f, 1f, 1f);
            guiRenders[levelBlocks.length] = tr;
        }
        // Page-forward arrow, shown only when levels remain past this page; with 35 slots and 50
        // levels it shows at 0 but not at 35.
        if(startingRange + levelBlocks.length < LevelSelector.getLevelsNumber(difficulty)) {
            deblock.getLevel().getBlocks().add(new UserBlock(deblock.getLevel(), (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE / 2f) - 1, -1, 1, 1, 0) {
                {
                    setAlpha(1f);
                }

                public void onTouchEvent(float x, float y) {
                    startingRange += levelBlocks.length;
                    loadBlocks();
                }
            });

            RenderText tr = new RenderText(">", 1.6f, new float[]{1f, 1f, 1f, 1f});
            tr.setAlpha(0);
            guiElements[levelBlocks.length + 1] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2f + (deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getX() + deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getWidth()/2f) * Constans.BLOCK_SCALE - tr.getWidth() / 2f, deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2f + deblock.getLevel().getBlocks().get(deblock.getLevel().getBlocks().size() - 1).getY() * Constans.BLOCK_SCALE + 65f, 1f, 1f);
            guiRenders[levelBlocks.length + 1] = tr;
        }
        deblock.getRenderLock().unlock();
    }

    /**
     * Level lvl is open when it is at or below the stored last level for this difficulty, 0 when
     * nothing is stored, so at first only the level labelled "1" is enabled.
     */
    private boolean isLevelAccessible(int lvl) {
        return deblock.getSettings().getInt("diff_" + String.valueOf(difficulty.ordinal()) + "_lastLevel", 0) >= lvl;
    }

    public void regenerateRenderers()
    {
        // Detaches every renderer first so stale blocks from a previous page are not drawn.
        for (int i = 0; i < blockRenders.length; i++) blockRenders[i].setBlock(null, 0, 0);
        int renderIndex = 0;
        // Counts only level blocks, so it matches the level number offset from startingRange
        int levelIndex = 0;
        for (int i = 0; i < deblock.getLevel().getBlocks().size(); i++)
        {
            // Render type 7 marks level blocks that are locked or stored as skipped; other blocks,
            // arrows included, use 6.
            int renderType = 6;
            if (deblock.getLevel().getBlocks().get(i) instanceof GuiDifficultyBlock && (!((GuiDifficultyBlock)deblock.getLevel().getBlocks().get(i)).isEnabled() || deblock.getSettings().getBoolean("diff_" + String.valueOf(difficulty.ordinal()) + "_lev_" + String.valueOf(startingRange + levelIndex) + "_skipped", false))) renderType = 7;
            // Renderers are assigned in list order, so blockRenders must be at least as long as
            // the block list.
            blockRenders[renderIndex].setBlock(deblock.getLevel().getBlocks().get(i), renderType, 0);
            renderIndex++;
            // Level blocks enter the list in slot order after the arrows, so this count matches
            // each block's slot for the skipped key.
            if (deblock.getLevel().getBlocks().get(i) instanceof GuiDifficultyBlock) levelIndex++;
        }
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
