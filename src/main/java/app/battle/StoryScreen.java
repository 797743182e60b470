/*
 * Plays the story passage shown between stages. The constructor takes the canvas's storyStep,
 * picks one of six passages, wraps it to the screen width, and sets its start y and soft-key
 * labels. Each tick draws the visible lines in white on black into the canvas buffer, and loads
 * music track 1 when sound is on and it is not loaded. Only when the canvas's drawPhase is not
 * positive does tick also run runStep. runStep scrolls some passages upward, and when a passage
 * ends it writes the next story and stage values into the canvas and returns 3, 7 or 2 instead of
 * 1. release clears the labels and the line list.
 */
package app.battle;

import java.util.Vector;

public class StoryScreen implements Screen {
    GameCanvas context;
    int padding;
    /**
     * Story step, 1 to 6, set by loadStep. runStep and the choice of passage both switch on it.
     */
    int step;
    Vector lines;
    /**
     * Y of the first line. drawLines places line i at textY + i*(fontHeight+1), and the scrolling
     * steps decrement it by 1 each tick.
     */
    int textY;
    /**
     * In drawLines the lower visible limit becomes screenHeight - bottomMargin - fontHeight = 10 -
     * fontHeight. Lines at or above that y are skipped.
     */
    int bottomMargin = GameTables.screenHeight - 10;

    public StoryScreen(GameCanvas context) {
        this.context = context;
        // Settings are saved on every entry except when storyStep is 5.
        if (this.context.storyStep != 5) {
            this.context.settings.save();
        }
        // storyStep 0..5 selects story steps 1..6.
        this.loadStep(this.context.storyStep + 1);
    }

    /**
     * Sets the step, resets textY, then chooses the passage, its start y and the soft-key labels.
     * A step outside 1 to 6 sets no lines and no labels.
     */
    private void loadStep(int step) {
        this.step = step;
        // Default start y, used as it stands only by step 2, which does not scroll. Steps 1, 3, 4
        // and 5 start just below the middle so their text scrolls up from there, and step 6 starts
        // at 8.
        this.textY = 15;
        if (this.step == 1) {
            this.textY = GameTables.screenHeight / 2 + 20;
            // The wrap width screenWidth-10, together with the x offset of 5 in drawLines, leaves
            // 5 px free on each side. Only a space counts as a break character.
            this.lines = Draw.wrapText("\u660e\u671d\u521d\u5e74\uff0c\u5706\u6708\u5c71\u5e84\u5c11\u5e84\u4e3b\u4e01\u5929\u9e4f\u5949\u7236\u547d\u5916\u51fa\u5386\u7ec3\u3002\u5728\u5386\u7ec3\u9014\u4e2d\u5de7\u9047\u7fe1\u7fe0\u8c37\u5927\u5c0f\u59d0\u5e76\u4e0e\u4e4b\u4e00\u89c1\u949f\u60c5\u3002\u7136\u800c\u7fe1\u7fe0\u8c37\u4e3b\u4eba\u82d7\u5251\u950b\u5f97\u77e5\u6d88\u606f\u540e\u5f3a\u884c\u5c06\u82d7\u7fe0\u7fe0\u5e26\u56de\u8c37\u4e2d\uff0c\u5e76\u4ee5\u4e01\u5929\u9e4f\u6b66\u529f\u592a\u5f31\u4e3a\u7531\u62d2\u7edd\u4e8c\u4eba\u4e4b\u95f4\u7684\u5f80\u6765\u3002\u4f46\u662f\u8bb8\u4e0b\u8bfa\u8a00\uff0c\u5982\u82e5\u4e01\u5929\u9e4f\u80fd\u5c06\u5176\u6253\u8d25\uff0c\u4ed6\u624d\u4f1a\u540c\u610f\u4e8c\u4eba\u7684\u5a5a\u4e8b\u3002\u5728\u6c42\u827a\u8fc7\u7a0b\u4e2d\uff0c\u4e01\u5929\u9e4f\u7ecf\u4e00\u4f4d\u8001\u8005\u6307\u70b9\uff0c\u627e\u5230\u66fe\u7ecf\u7684\u6b66\u6797\u7b2c\u4e00\u9ad8\u624b\u6155\u5bb9\u6770\u3002\u6155\u5bb9\u6770\u4e5f\u662f\u56e0\u4e3a\u5f53\u5e74\u4e0d\u80fd\u4e0e\u5fc3\u7231\u4e4b\u4eba\u7ed3\u5408\u4ece\u6b64\u4e0e\u9152\u4e3a\u4f34\u3002\u5f53\u4e86\u89e3\u5230\u4e01\u5929\u9e4f\u4e5f\u662f\u548c\u4ed6\u6709\u7740\u76f8\u540c\u7684\u7ecf\u5386\u540e\uff0c\u51b3\u5b9a\u5f00\u59cb\u5e2e\u52a9\u4e01\u5929\u9e4f\u5b9e\u73b0\u5919\u613f", GameTables.font, GameTables.screenWidth - 10, " ");
            // Only the right soft key is labelled, matching the FLAG_SOFT_RIGHT skip check in
            // runStep.
            this.context.setMessages("", "\u8df3\u8fc7");
        } else if (this.step == 2) {
            this.lines = Draw.wrapText("\u4e00\u77ac\u95f4\uff0c\u4e01\u5929\u9e4f\u5c31\u88ab\u6253\u5012\u5728\u5730", GameTables.font, GameTables.screenWidth - 10, " ");
            this.context.setMessages("\u786e\u5b9a", "");
        } else if (this.step == 3) {
            this.textY = GameTables.screenHeight / 2 + 20;
            this.lines = Draw.wrapText("\u8bf4\u660e\uff1a\u4e3a\u4e86\u6d4b\u8bd5\u4e01\u5929\u9e4f\u7684\u6b66\u5b66\u57fa\u7840\uff0c\u6155\u5bb9\u6770\u8981\u6c42\u5176\u53bb\u6d88\u706d\u76d8\u8e1e\u5728\u57ce\u9547\u9644\u8fd1\u5c71\u5cad\u7684\u5c71\u8d3c\u3002\u4efb\u52a1\uff1a\u6d88\u706d\u76d8\u8e1e\u5728\u5c71\u5cad\u7684\u5c71\u8d3c\u3002", GameTables.font, GameTables.screenWidth - 10, " ");
            this.context.setMessages("\u786e\u5b9a", "");
        } else if (this.step == 4) {
            this.textY = GameTables.screenHeight / 2 + 20;
            this.lines = Draw.wrapText("\u8bf4\u660e\uff1a\u770b\u5230\u4e01\u5929\u9e4f\u5b8c\u6210\u4efb\u52a1\u540e\uff0c\u6155\u5bb9\u6770\u5341\u5206\u7684\u9ad8\u5174\uff0c\u89c9\u5f97\u4e01\u5929\u9e4f\u662f\u4e00\u5757\u53ef\u9020\u4e4b\u624d\uff0c\u4e8e\u662f\u4f20\u6388\u4e01\u5929\u9e4f\u201c\u72c2\u5200\u98de\u821e\u201d\u7684\u5fc5\u6740\u6280\u80fd\u3002\u540c\u65f6\u8981\u6c42\u4e01\u5929\u9e4f\u53bb\u6d88\u706d\u57ce\u9547\u56db\u5468\u6811\u6797\u4e4b\u4e2d\u7684\u7eff\u6797\u571f\u532a\u3002\u4efb\u52a1\uff1a\u6d88\u706d\u57ce\u5916\u6811\u6797\u4e2d\u7684\u7eff\u6797\u571f\u532a\u3002", GameTables.font, GameTables.screenWidth - 10, " ");
            this.context.setMessages("\u786e\u5b9a", "");
        } else if (this.step == 5) {
            this.textY = GameTables.screenHeight / 2 + 20;
            this.lines = Draw.wrapText("\u5b8c\u6210\u4e86\u6155\u5bb9\u6770\u7684\u4e00\u7cfb\u5217\u4efb\u52a1\u4e4b\u540e\uff0c\u4e01\u5929\u9e4f\u5f00\u59cb\u4e86\u7fe1\u7fe0\u8c37\u4e4b\u884c\u2026\u2026\u4efb\u52a1\uff1a\u6253\u8d25\u7fe1\u7fe0\u8c37\u8c37\u4e3b\u82d7\u5251\u950b\u3002", GameTables.font, GameTables.screenWidth - 10, " ");
            this.context.setMessages("\u786e\u5b9a", "");
        } else if (this.step == 6) {
            this.textY = 8;
            // The embedded newlines make wrapText add empty entries, which show up as blank lines
            // between the text blocks.
            this.lines = Draw.wrapText("\u4e01\u5929\u9e4f\u901a\u8fc7\u81ea\u8eab\u575a\u6301\u4e0d\u61c8\u7684\u52aa\u529b\uff0c\u4e60\u5f97\u9ad8\u6df1\u7684\u6b66\u5b66\uff0c\u6218\u80dc\u4e86\u7fe1\u7fe0\u8c37\u8c37\u4e3b\u82d7\u5251\u950b\u3002\u6700\u7ec8\u62b1\u5f97\u7f8e\u4eba\u5f52\u2026\u2026\n\n\n\n\n\u9879\u76ee\u76d1\u5236:\u5f20\u4e09\n\u7b56\u5212:\u5f20\u4e09\n\u7a0b\u5e8f:\u674e\u56db\u3001\n\u7f8e\u672f:\u738b\u4e94\n\u6d4b\u8bd5:\u8d75\u516d\n\n\u3000\u3000\u793a\u4f8b\u5de5\u4f5c\u5ba4", GameTables.font, GameTables.screenWidth - 10, " ");
            this.context.setMessages("\u7ed3\u675f", "");
        }
    }

    @Override
    public void release() {
        // Clears the labels that loadStep set, then empties the line list before dropping it.
        this.context.setMessages("", "");
        if (this.lines != null) {
            this.lines.removeAllElements();
            this.lines = null;
        }
    }

    /**
     * Runs one tick of the current step. It returns 1 while the step goes on, or the step's result
     * once it ends, which tick passes on.
     */
    private byte runStep() {
        switch (this.step) {
            case 1: {
                // Scrolls up 1 px per tick. The step ends on FLAG_SOFT_RIGHT or once the bottom of
                // the text block plus fontHeight+3 rises above screenHeight/2.
                --this.textY;
                if (!this.context.checkKey(GameCanvas.FLAG_SOFT_RIGHT, false) &&
                        this.textY + this.lines.size() * (GameTables.fontHeight + 1) + GameTables.fontHeight + 3 >= GameTables.screenHeight / 2) break;
                // For example, with screenHeight 208, fontHeight 12 and 20 lines, textY starts at
                // 124 and the scroll ends once textY + 275 < 104. That is at textY -172, after 296
                // ticks.
                this.context.storyStep = 1;
                this.context.chapter = 1;
                this.context.chapterStart = 5;
                // Steps 1 and 2 both set chapterStart 5 and return 3. They differ only in the
                // storyStep, chapter and savedStage values they store.
                this.context.settings.savedStage = 1;
                return 3;
            }
            case 2: {
                // This step does not scroll: the text stays in place until one of the three keys
                // is detected.
                if (!(this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, false) ||
                        this.context.checkKey(GameCanvas.FLAG_KEY_5, false) ||
                        this.context.checkKey(GameCanvas.FLAG_FIRE, true))) break;
                this.context.storyStep = 2;
                this.context.chapter = 2;
                this.context.chapterStart = 5;
                this.context.settings.savedStage = 2;
                return 3;
            }
            case 3: {
                --this.textY;
                // Steps 3 to 5 end either on one of three keys or when the scroll finishes, and
                // then return 7. Only storyStep and battleStage differ between them.
                if (!(this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, false) ||
                        this.context.checkKey(GameCanvas.FLAG_KEY_5, false) ||
                        this.context.checkKey(GameCanvas.FLAG_FIRE, true) ||
                        this.textY + this.lines.size() * (GameTables.fontHeight + 1) + GameTables.fontHeight + 3 < GameTables.screenHeight / 2)) break;
                this.context.storyStep = 3;
                this.context.battleStage = 0;
                // battleSpawn is reset to 0 by every step that returns 7 or 2.
                this.context.battleSpawn = 0;
                return 7;
            }
            case 4: {
                --this.textY;
                if (!(this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, false) ||
                        this.context.checkKey(GameCanvas.FLAG_KEY_5, false) ||
                        this.context.checkKey(GameCanvas.FLAG_FIRE, true) ||
                        this.textY + this.lines.size() * (GameTables.fontHeight + 1) + GameTables.fontHeight + 3 < GameTables.screenHeight / 2)) break;
                this.context.storyStep = 4;
                this.context.battleStage = 1;
                this.context.battleSpawn = 0;
                return 7;
            }
            case 5: {
                --this.textY;
                if (!(this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, false) ||
                        this.context.checkKey(GameCanvas.FLAG_KEY_5, false) ||
                        this.context.checkKey(GameCanvas.FLAG_FIRE, true) ||
                        this.textY + this.lines.size() * (GameTables.fontHeight + 1) + GameTables.fontHeight + 3 < GameTables.screenHeight / 2)) break;
                this.context.storyStep = 5;
                this.context.battleStage = 2;
                this.context.battleSpawn = 0;
                return 7;
            }
            case 6: {
                if (!(this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, false) ||
                        this.context.checkKey(GameCanvas.FLAG_KEY_5, false) ||
                        this.context.checkKey(GameCanvas.FLAG_FIRE, true))) break;
                // The last step resets storyStep to 0 and savedStage to 1 before returning 2.
                this.context.storyStep = 0;
                this.context.battleStage = 0;
                this.context.battleSpawn = 0;
                this.context.settings.savedStage = 1;
                return 2;
            }
        }
        // Reached while no ending condition holds, or when step is outside 1 to 6.
        return 1;
    }

    /**
     * Clears the whole buffer to black every tick before drawing the lines, so nothing from the
     * previous scroll position remains. Lines are drawn at x 5 with anchor 20, which is TOP|LEFT.
     */
    private void drawLines() {
        this.context.bufferGraphics.setColor(0);
        this.context.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
        this.context.bufferGraphics.setColor(0xFFFFFF);
        for (int i = 0; i < this.lines.size(); ++i) {
            int dy = this.textY + i * (GameTables.fontHeight + 1);
            // Lines are drawn only when dy lies strictly between the top limit and screenHeight, so
            // off-screen lines cost nothing.
            if (dy <= GameTables.screenHeight - this.bottomMargin - GameTables.fontHeight || dy >= GameTables.screenHeight) continue;
            this.context.bufferGraphics.drawString((String)this.lines.elementAt(i), 5, dy, 20);
        }
        this.context.bufferGraphics.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
    }

    @Override
    public void setPaused(boolean flag) {
    }

    @Override
    public byte tick() {
        byte action;
        // This check runs on every tick, so track 1 gets loaded as soon as sound is on and the
        // track is missing.
        if (this.context.settings.soundOn && !this.context.music.isLoaded((byte)1)) {
            this.context.music.load((byte)1);
        }
        this.drawLines();
        // While drawPhase is positive the text is still drawn, but scrolling and key checks are
        // held back and 1 is returned.
        if (this.context.drawPhase > 0) {
            action = 1;
        } else {
            action = this.runStep();
            return action;
        }
        return action;
    }
}
