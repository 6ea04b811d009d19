// Stand-in for ML Kit's text recognition result: blocks of lines, each with its box.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class Text {

    private final List<TextBlock> blocks = new ArrayList<>();

    Text(final Collection<TextBlock> blocks) {
        for (final TextBlock block : blocks) {
            block.lines.removeIf(line -> line.words.isEmpty());
            if (!block.lines.isEmpty()) {
                this.blocks.add(block);
            }
        }
    }

    public String getText() {
        return blocks.stream()
                .map(block -> block.lines.stream().map(Line::getText).collect(Collectors.joining("\n")))
                .collect(Collectors.joining("\n"));
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /**
     * Blocks here give only their lines, while ML Kit's TextBlock also has its own text and
     * bounding box.
     */
    public static final class TextBlock {

        final List<Line> lines = new ArrayList<>();

        public List<Line> getLines() {
            return lines;
        }
    }

    public static final class Line {

        final List<String> words = new ArrayList<>();
        private final Rect box;

        Line(final Rect box) {
            this.box = box;
        }

        public String getText() {
            return String.join(" ", words);
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}
