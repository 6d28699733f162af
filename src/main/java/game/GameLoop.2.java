package game;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameLoop extends GameCanvas implements Runnable {
    public long frameStart;
    public Graphics bufferGraphics;
    public Graphics screenGraphics;
    public byte gameState;
    public byte[] buffer;
    public static Font font;
    public static int maxTextWidth;
    public static StringBuffer[] labels;
    public int heldKeys;
    public int pressedKeys;
    public int lastKey;
    public int charIndex;
    public int[] activeMap;
    public int[] textKeyMap;
    public int[] extraTable;
    public Image backBuffer;
    public byte dying;
    public byte keyType;
    public byte bonusCount;
    public byte coins;
    public byte ammo;
    public int clearedLevels;
    public byte dirY;
    public byte itemFlags;
    public int bonusPoints;
    public byte extraFlag;
    public short bossX;
    public byte health;
    public byte levelNumber = 1;
    public int blinkPhase = 0;
    public int popupWidth;
    public int popupHeight;
    public char[] charBuffer;
    public int currentSlot;
    public byte maxLevel = 1;
    public byte menuId = 1;
    public byte transitionPhase = 0;
    public byte menuBuilt = 0;
    public int animFrame = 0;
    public int cursorPos;
    public StringBuffer inputText;
    public int lastInputFrame;
    public int lastDigitKey;
    public int[] savedKeyMap;
    public int selectedItem = 1;
    public int menuTop = 0;
    public int itemCount = 0;
    public int[] itemPos;
    public int[] itemDrawPos;
    public Image[] itemImages;
    public int[] itemSize;
    public int[] defaultSelection;
    public int slideDirection = 2;
    public int[] itemStartPos;
    public int scrollOffset;
    public int targetScroll;
    public int loadedSlot = -1;
    public int loadAttempts = 0;
    public byte confirmed;
    public int popupX;

    public void saveSlot() {
        byte[] data = new byte[21];
        for (int i = 0; i < 3; i++) {
            data[4 + i] = (byte) charBuffer[i];
        }
        data[7] = bonusCount;
        data[8] = health;
        data[9] = dirY;
        data[10] = (byte) clearedLevels;
        data[11] = (byte) (clearedLevels >> 8);
        data[13] = maxLevel;
        data[12] = levelNumber;
        data[14] = coins;
        data[15] = ammo;
        data[16] = extraFlag;
        data[17] = itemFlags;
        data[18] = (byte) bonusPoints;
        data[19] = (byte) (bonusPoints >> 8);
        data[20] = 0;
        writeInt(21, data, 0);
        StringBuffer name = new StringBuffer().append("S").append(currentSlot + 1);
        if (saveRecord(name.toString(), 0, 21, data) != 21) {
            // full write failed: store only a header with length 0
            writeInt(0, data, 0);
            saveRecord(name.toString(), 0, 4, data);
        }
    }

    public void loadSlot(int slot) {
        if (slot == loadedSlot) {
            return;
        }
        byte[] data = loadRecord(new StringBuffer().append("S").append(slot + 1).toString(), 0);
        if (data != null && readInt(data, 0) == 21) {
            bonusCount = data[7];
            health = data[8];
            dirY = data[9];
            clearedLevels = unsignedByte(data[10]);
            clearedLevels += unsignedByte(data[11]) << 8;
            levelNumber = data[12];
            maxLevel = data[13];
            coins = data[14];
            ammo = data[15];
            extraFlag = data[16];
            itemFlags = data[17];
            bonusPoints = unsignedByte(data[18]);
            bonusPoints += unsignedByte(data[19]) << 8;
            confirmed = data[20];
        } else {
            resetSaveData();
            confirmed = 1;
        }
    }

    public void resetSaveData() {
        bonusCount = 2;
        health = 2;
        dirY = 2;
        clearedLevels = 0;
        levelNumber = 1;
        maxLevel = 1;
        coins = 0;
        ammo = 0;
        extraFlag = 0;
        itemFlags = 0;
        bonusPoints = 0;
        confirmed = 0;
    }

    public int loadInitials(int slot) {
        if (loadAttempts == 3) {
            return 0;
        }
        StringBuffer name = new StringBuffer().append("S").append(slot + 1);
        loadAttempts++;
        byte[] data = loadRecord(name.toString(), 0);
        if (data != null && readInt(data, 0) == 21) {
            for (int i = 0; i < 3; i++) {
                charBuffer[i] = (char) data[4 + i];
            }
            return 1;
        }
        charBuffer[0] = 'A';
        charBuffer[1] = 'A';
        charBuffer[2] = 'A';
        return 1;
    }

    public void clearMenuImages() {
        for (int i = 0; i < 15; i++) {
            itemImages[i] = null;
        }
        System.gc();
    }

    public int createMenuItem(Graphics graphics, int textId, int index, int y, int style, int width) {
        int left = 0;
        int top = 0;
        int extraX = 0;
        int extraY = 0;
        int textHeight = drawText(getText(textId), null, 64, 0, 17, 0, 0, 0, 16, width - 10, -1, 0, 0) + 1;
        int measuredHeight = textHeight;
        int boxHeight = textHeight + 6;
        int textTop = boxHeight - measuredHeight >> 1;
        int rowHeight = maxTextWidth + 6 + 7 >> 3 << 3;
        int boxWidth = width;
        itemPos[index << 1] = 5 + (width - boxWidth >> 1);
        itemPos[(index << 1) + 1] = y;
        itemImages[index] = Image.createImage(width, boxHeight);
        Graphics itemGraphics = itemImages[index].getGraphics();
        int frameWidth = width;
        int height = itemImages[index].getHeight();
        // framed box: black border, red line, black line, light fill
        itemGraphics.setColor(-16777216);
        itemGraphics.fillRect(left, top, frameWidth, height);
        itemGraphics.setColor(-2843587);
        itemGraphics.fillRect(left + 1, top + 1, frameWidth - 2, height - 2);
        itemGraphics.setColor(-16777216);
        itemGraphics.fillRect(left + 3, top + 3, frameWidth - 6, height - 6);
        itemGraphics.setColor(-204147);
        itemGraphics.fillRect(left + 4, top + 4, frameWidth - 8, height - 8);
        if (keyType != 0 && menuId == 18) {
            drawText(getText(textId), itemGraphics, (itemImages[index].getWidth() >> 1) + 2, textTop + 1, 17, 0, 0, 0, 16, width - 10, -16777216, 0, 0);
        } else {
            drawText(getText(textId), itemGraphics, (itemImages[index].getWidth() >> 1) + 2, textTop + 1, 17, 0, 0, 0, 16, width - 10, -1, 1, 0);
        }
        // the item slides in from outside the screen, on the side given by slideDirection
        itemStartPos[index << 1] = itemPos[index << 1];
        itemStartPos[(index << 1) + 1] = itemPos[(index << 1) + 1];
        if (slideDirection == 3) {
            itemStartPos[index << 1] = 10 + width;
        } else if (slideDirection == 2) {
            itemStartPos[index << 1] = -boxWidth;
        } else if (slideDirection == 0) {
            itemStartPos[(index << 1) + 1] = -boxHeight;
        } else if (slideDirection == 1) {
            itemStartPos[(index << 1) + 1] = 129;
        }
        itemSize[index << 1] = boxWidth;
        itemSize[(index << 1) + 1] = boxHeight;
        return boxHeight;
    }

    public void drawMenuItem(int index, boolean flag, boolean drawArrows, boolean visible) {
        int x = itemPos[index << 1];
        int y = itemPos[(index << 1) + 1];
        if (transitionPhase == 0) {
            x = itemStartPos[index << 1] + animFrame * (x - itemStartPos[index << 1]) / 10;
            y = itemStartPos[(index << 1) + 1] + animFrame * (y - itemStartPos[(index << 1) + 1]) / 10;
        } else if (transitionPhase == 2) {
            x += animFrame * (itemStartPos[index << 1] - x) / 5;
            y += animFrame * (itemStartPos[(index << 1) + 1] - y) / 5;
        }
        if (visible) {
            if (menuId == 18 && keyType != 0) {
                x = 0;
                y = 0;
            }
            bufferGraphics.drawImage(itemImages[index], x, y + scrollOffset, 0);
            if (index == selectedItem && drawArrows) {
                drawSprite(x + 4 + (blinkPhase & 3), y + itemImages[index].getHeight() / 2 + scrollOffset - 3, 589838, bufferGraphics, screenGraphics);
                drawSprite(x + itemImages[index].getWidth() - 8 - 10 - (blinkPhase & 3), y + itemImages[index].getHeight() / 2 + scrollOffset - 3, 589839, bufferGraphics, screenGraphics);
            }
        }
        itemDrawPos[index << 1] = x;
        itemDrawPos[(index << 1) + 1] = y;
    }

    // Builds the menu one item per call, then draws it and handles keys.
    // Returns 128 while building, -1 on back, the chosen item, selection | 0x80 while browsing, or 0.
    public int updateMenu(Graphics graphics, int[] textIds, int first, int count, int style, boolean drawArrows, boolean fitToScreen) {
        if (menuBuilt == 0) {
            if (animFrame == 0) {
                for (int i = 0; i < 15; i++) {
                    itemImages[i] = null;
                }
                itemCount = 0;
                heldKeys = 0;
            }
            System.gc();
            int top = menuTop;
            if (itemCount != 0) {
                top = itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] + 4;
            }
            if (menuId == 7 || menuId == 14) {
                top = 4;
            }
            if (menuId == 14 || menuId == 7) {
                int textHeight = drawText(getText(textIds[itemCount + first]), null, 64, 0, 17, 0, 0, 0, 16, 108, -1, 0, 0) + 1;
                if (textHeight < 129) {
                    top = 64 - (textHeight >> 1);
                }
            }
            createMenuItem(graphics, textIds[itemCount + first], itemCount, top, style, 118);
            itemCount++;
            if (itemCount != count) {
                return 128;
            }
            menuBuilt = 1;
            if (fitToScreen) {
                int bottom = 124;
                if (menuId != 7 && menuId != 14) {
                    if (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] < bottom) {
                        // center the items vertically in the free space
                        int space = bottom - menuTop - (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] - itemPos[1]);
                        for (int i = 0; i < itemCount; i++) {
                            itemPos[1 + (i << 1)] += space >> 1;
                            if (slideDirection == 2 || slideDirection == 3) {
                                itemStartPos[1 + (i << 1)] += space >> 1;
                            }
                        }
                    }
                } else if (slideDirection == 3) {
                    itemStartPos[0] = 5;
                } else if (slideDirection == 2) {
                    itemStartPos[0] = 5;
                } else if (slideDirection == 0) {
                    itemStartPos[1] = 4;
                } else if (slideDirection == 1) {
                    itemStartPos[1] = 4;
                }
            }
            animFrame = 0;
            selectedItem = defaultSelection[menuId];
            this.scrollOffset = 0;
            targetScroll = 0;
        }
        if (transitionPhase == 1) {
            if (selectedItem != -1) {
                targetScroll = 0;
                if (itemPos[(selectedItem << 1) + 1] + itemSize[(selectedItem << 1) + 1] > 124) {
                    targetScroll = 124 - (itemPos[(selectedItem << 1) + 1] + itemSize[(selectedItem << 1) + 1]);
                }
            }
            if (menuId != 20 && menuId != 14 && menuId != 7 && menuId != 4) {
                int delta = this.scrollOffset - targetScroll;
                if (delta != 0) {
                    this.scrollOffset -= delta >> 1;
                }
            }
        }
        for (int i = 0; i < itemCount; i++) {
            drawMenuItem(i, false, drawArrows, true);
        }
        if (menuId == 14) {
            selectedItem = -1;
        }
        if (selectedItem != -1) {
            if ((pressedKeys & 0x80) != 0) {
                return -1;
            }
            if ((pressedKeys & 8) != 0) {
                selectedItem++;
            } else if ((pressedKeys & 4) != 0) {
                selectedItem--;
            } else if ((pressedKeys & 0x10) != 0) {
                return selectedItem;
            }
            if (selectedItem < 0) {
                selectedItem = count - 1;
            } else if (selectedItem == count) {
                selectedItem = 0;
            }
            return selectedItem | 0x80;
        }
        if (menuId != 14 && menuId != 20 && menuId != 7 && menuId != 4) {
            if (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] + 4 > 129) {
                if ((pressedKeys & 4) != 0) {
                    targetScroll += 8;
                } else if ((pressedKeys & 8) != 0) {
                    targetScroll -= 8;
                } else if ((heldKeys & 4) != 0) {
                    targetScroll += 2;
                } else if ((heldKeys & 8) != 0) {
                    targetScroll -= 2;
                } else if ((pressedKeys & 0x80) != 0) {
                    return -1;
                }
            } else if ((pressedKeys & 0x10) != 0) {
                return -1;
            }
        } else if (itemPos[1] + itemImages[0].getHeight() > 129) {
            if ((heldKeys & 4) != 0) {
                if (this.scrollOffset + 2 < 0) {
                    this.scrollOffset += 2;
                }
            } else if ((heldKeys & 8) != 0) {
                if (this.scrollOffset > -(itemPos[1] + itemImages[0].getHeight() - 129)) {
                    this.scrollOffset -= 2;
                }
            } else if ((pressedKeys & 0x10) != 0) {
                return -1;
            }
        } else if ((pressedKeys & 0x10) != 0) {
            return -1;
        }
        if (menuId == 7 || menuId == 14) {
            int scroll = this.scrollOffset;
            int delta = this.scrollOffset - targetScroll;
            int minScroll = -(itemSize[1] >> 1) - itemPos[1 + (itemCount - 1 << 1)];
            int next = scroll - (delta >> 1);
            if (delta != 0) {
                if (next > 0) {
                    targetScroll = 0;
                }
                if (next < minScroll) {
                    targetScroll = minScroll;
                }
            }
        }
        return 0;
    }

    public int updatePopupMenu(Graphics graphics, int[] textIds) {
        int length = textIds.length;
        int centerX = 64;
        int top = 74 - (length * 20 + 4) / 2;
        popupWidth = 0;
        popupHeight = 0;
        if (menuId == 18 && dying == 0 && keyType == 0) {
            length = 2;
        }
        int[] rowY = new int[length];
        if (animFrame == 0) {
            font = Font.getFont(0, 0, 0);
            if (graphics != null) {
                graphics.setFont(font);
            }
        }
        for (int i = 0; i < length; i++) {
            rowY[i] = top + 4 + i * 20 - 2;
            if (font.stringWidth(getText(textIds[i]).toString()) + 0 * getText(textIds[i]).length() > popupWidth) {
                popupWidth = font.stringWidth(getText(textIds[i]).toString()) + 0 * getText(textIds[i]).length();
            }
        }
        popupWidth += 28;
        popupHeight = length * 20 + 4;
        popupX = centerX - (popupWidth >> 1) - 1;
        graphics.setColor(-204147);
        if (length == 1) {
            drawPanel(popupX, rowY[0], popupWidth, popupHeight + 7, 0);
            rowY[0] += 8;
        } else {
            drawPanel(popupX, rowY[0] - 7, popupWidth, popupHeight + 7, 0);
        }
        for (int i = 0; i < length; i++) {
            if (i == selectedItem && length > 1) {
                drawSprite(popupX + 1, rowY[i] + 8 - 3, 589838, graphics, screenGraphics);
            }
            drawText(getText(textIds[i]), graphics, centerX, rowY[i], 17, 0, 0, 0, 16, 123, -16777216, 0, 0);
        }
        if (selectedItem != -1) {
            if ((pressedKeys & 0x80) != 0) {
                return -1;
            }
            if ((pressedKeys & 8) != 0) {
                selectedItem++;
            } else if ((pressedKeys & 4) != 0) {
                selectedItem--;
            } else if ((pressedKeys & 0x10) != 0) {
                return selectedItem;
            }
            if (selectedItem < 0) {
                selectedItem = length - 1;
            } else if (selectedItem == length) {
                selectedItem = 0;
            }
        }
        return 128;
    }

    // Text entry: digit keys cycle through letter groups, up/down cycle through the character set.
    // Returns 1 on confirm, -1 on cancel, 0 or 128 while editing.
    public int editText(char[] initial, int maxLength) {
        if (animFrame == 0 && transitionPhase == 0) {
            lastInputFrame = 0;
            cursorPos = 0;
            inputText = new StringBuffer().append(initial);
            if (this.activeMap != textKeyMap) {
                resetKeys();
                savedKeyMap = this.activeMap;
                this.activeMap = textKeyMap;
            }
            return 0;
        }
        if (pressedKeys != 0) {
            lastInputFrame = animFrame;
            if (lastKey >= 48 && lastKey <= 57) {
                StringBuffer letters = getText(lastKey - 48 + 65551);
                if (lastDigitKey != lastKey) {
                    if (lastDigitKey != 0 && cursorPos < maxLength - 1) {
                        cursorPos++;
                    }
                    charIndex = 0;
                    lastDigitKey = lastKey;
                }
                inputText.setCharAt(cursorPos, letters.charAt(charIndex % letters.length()));
                return 0;
            }
            lastDigitKey = 0;
            if ((pressedKeys & 0x80) != 0) {
                resetKeys();
                this.activeMap = savedKeyMap;
                return -1;
            }
            if ((pressedKeys & 0x10) != 0) {
                resetKeys();
                this.activeMap = savedKeyMap;
                return 1;
            }
            if (cursorPos > 0 && (pressedKeys & 1) != 0) {
                cursorPos--;
            }
            if (cursorPos < maxLength - 1 && (pressedKeys & 2) != 0) {
                cursorPos++;
            }
            if ((pressedKeys & 0xc) != 0) {
                String charset = getText(65550).toString();
                int indexOf = charset.indexOf(inputText.charAt(cursorPos));
                indexOf++;
                if (pressedKeys == 4) {
                    indexOf -= 2;
                }
                if (indexOf >= charset.length()) {
                    indexOf = 0;
                }
                if (indexOf < 0) {
                    indexOf = charset.length() - 1;
                }
                inputText.setCharAt(cursorPos, charset.charAt(indexOf));
                return 0;
            }
        } else if (animFrame - lastInputFrame > 15 && cursorPos < maxLength - 1 && lastDigitKey != 0) {
            // no key for a while after a digit: move on to the next position
            lastDigitKey = 0;
            charIndex = 0;
            cursorPos++;
        }
        return 128;
    }
}
