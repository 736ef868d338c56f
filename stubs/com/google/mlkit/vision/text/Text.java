// Stand-in for ML Kit's recognised text: blocks (split at blank lines), their lines and the
// lines' words.
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    private Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    /**
     * Blocks, lines and words come only from blank lines, line breaks and whitespace in the read
     * text, and carry no boxes or corner points, whereas ML Kit finds them from the image layout.
     */
    static Text parse(String recognised) {
        String text = recognised.trim();
        List<TextBlock> blocks = new ArrayList<>();
        for (String block : text.split("\\n\\s*\\n")) {
            if (block.isBlank()) {
                continue;
            }
            List<Line> lines = new ArrayList<>();
            for (String line : block.trim().split("\\n")) {
                List<Element> elements = new ArrayList<>();
                for (String word : line.trim().split("\\s+")) {
                    elements.add(new Element(word));
                }
                lines.add(new Line(line.trim(), elements));
            }
            blocks.add(new TextBlock(block.trim(), lines));
        }
        return new Text(text, blocks);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final String text;
        private final List<Line> lines;

        TextBlock(String text, List<Line> lines) {
            this.text = text;
            this.lines = lines;
        }

        public String getText() {
            return text;
        }

        /** Tesseract reads with its English data here. */
        public String getRecognizedLanguage() {
            return "en";
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final List<Element> elements;

        Line(String text, List<Element> elements) {
            this.text = text;
            this.elements = elements;
        }

        public String getText() {
            return text;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;

        Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
