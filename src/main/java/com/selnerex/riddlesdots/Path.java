/*
 * Holds a path drawn through dots as a list of corner points and draws it as stretched nine-patch
 * rectangles. The constructor seeds the path with its start dot, and addPoint appends later dots,
 * replacing the last point whenever the new one continues the same straight run, so stored points
 * are only the ends and turns. render draws a wider black pass under every segment first, then the
 * line pass on top, so the outline of one segment never covers the line of another. Callers pass a
 * dot's corner position; every stored point is moved 14 units up and right of it.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class Path {
    /**
     * Never empty: the constructor adds the start point, which addPoint and the draw methods rely
     * on when they read the last one or two entries.
     */
    private ArrayList<Vector2> points;

    /**
     * The direction of the last segment, used by addPoint to decide whether a new point extends it
     * or starts a turn.
     */
    private boolean isHorizontal, isVertical;
    /**
     * ninePatch draws the line itself and blackPatch the wider outline under it.
     */
    private NinePatch ninePatch, blackPatch;

    public Path(TextureRegion lineRegion, TextureRegion blackRegion, float x, float y) {
        points = new ArrayList<Vector2>();
        // points are stored at the dot centre
        points.add(new Vector2(x + 14, 14 + y));

        ninePatch = new NinePatch(lineRegion);
        blackPatch = new NinePatch(blackRegion);
    }

    public void addPoint(float x, float y) {
        Vector2 p = points.get(points.size() - 1);
        // Both differences being zero means the new dot is the current end point, so nothing is
        // added.
        if (p.x - x - 14 == 0 && p.y - y - 14 == 0) {
            return;
        } else {
            // a point continuing the current straight segment replaces the previous one
            if (p.x - x - 14 == 0) {
                if (isVertical) {
                    points.remove(points.size() - 1);
                } else {
                    isVertical = true;
                }
                isHorizontal = false;
            }

            if (p.y - y - 14 == 0) {
                if (isHorizontal) {
                    points.remove(points.size() - 1);
                } else {
                    isHorizontal = true;
                }
                isVertical = false;
            }

            points.add(new Vector2(x + 14, 14 + y));
        }
    }

    /**
     * Each segment becomes one rectangle from its lower or left point, 7 units larger on every
     * side than the line pass; for example, (14,14) to (14,114) draws at 7, 7 with size 37 by 137.
     */
    private void drawBlack(SpriteBatch spriteBatch, float delta) {
        if (points.size() > 1) {
            for (int i = 0; i < points.size() - 1; i++) {
                Vector2 p1 = points.get(i);
                Vector2 p2 = points.get(i + 1);
                if (p1.x == p2.x) {
                    if (p1.y > p2.y) {
                        blackPatch.draw(spriteBatch, p2.x - 7, p2.y - 7, 37, 37 + (p1.y - p2.y));
                    } else {
                        blackPatch.draw(spriteBatch, p1.x - 7, p1.y - 7, 37, 37 + (p2.y - p1.y));
                    }
                } else {
                    if (p1.x > p2.x) {
                        blackPatch.draw(spriteBatch, p2.x - 7, p2.y - 7, 37 + (p1.x - p2.x), 37);
                    } else {
                        blackPatch.draw(spriteBatch, p1.x - 7, p1.y - 7, 37 + (p2.x - p1.x), 37);
                    }
                }
            }

            Vector2 p1 = points.get(points.size() - 2);
            Vector2 p2 = points.get(points.size() - 1);
            if (p1.x == p2.x) {
                if (p1.y > p2.y) {
                    blackPatch.draw(spriteBatch, p2.x - 7, p2.y - 7, 37, 37 + (p1.y - p2.y));
                } else {
                    blackPatch.draw(spriteBatch, p1.x - 7, p1.y - 7, 37, 37 + (p2.y - p1.y));
                }
            } else {
                if (p1.x > p2.x) {
                    blackPatch.draw(spriteBatch, p2.x - 7, p2.y - 7, 37 + (p1.x - p2.x), 37);
                } else {
                    blackPatch.draw(spriteBatch, p1.x - 7, p1.y - 7, 37 + (p2.x - p1.x), 37);
                }
            }
        }
    }

    /**
     * Same segments as drawBlack but 23 wide from the point itself; (14,14) to (14,114) draws at
     * 14, 14 with size 23 by 123, inside the 7-unit black margin.
     */
    private void drawLine(SpriteBatch spriteBatch, float delta) {
        if (points.size() > 1) {
            for (int i = 0; i < points.size() - 1; i++) {
                Vector2 p1 = points.get(i);
                Vector2 p2 = points.get(i + 1);
                if (p1.x == p2.x) {
                    if (p1.y > p2.y) {
                        ninePatch.draw(spriteBatch, p2.x, p2.y, 23, 23 + (p1.y - p2.y));
                    } else {
                        ninePatch.draw(spriteBatch, p1.x, p1.y, 23, 23 + (p2.y - p1.y));
                    }
                } else {
                    if (p1.x > p2.x) {
                        ninePatch.draw(spriteBatch, p2.x, p2.y, 23 + (p1.x - p2.x), 23);
                    } else {
                        ninePatch.draw(spriteBatch, p1.x, p1.y, 23 + (p2.x - p1.x), 23);
                    }
                }
            }

            Vector2 p1 = points.get(points.size() - 2);
            Vector2 p2 = points.get(points.size() - 1);
            if (p1.x == p2.x) {
                if (p1.y > p2.y) {
                    ninePatch.draw(spriteBatch, p2.x, p2.y, 23, 23 + (p1.y - p2.y));
                } else {
                    ninePatch.draw(spriteBatch, p1.x, p1.y, 23, 23 + (p2.y - p1.y));
                }
            } else {
                if (p1.x > p2.x) {
                    ninePatch.draw(spriteBatch, p2.x, p2.y, 23 + (p1.x - p2.x), 23);
                } else {
                    ninePatch.draw(spriteBatch, p1.x, p1.y, 23 + (p2.x - p1.x), 23);
                }
            }
        }
    }

    /**
     * The black pass must come first so the line pass is drawn over every outline.
     */
    public void render(SpriteBatch spriteBatch, float delta) {
        drawBlack(spriteBatch, delta);
        drawLine(spriteBatch, delta);
    }
}
