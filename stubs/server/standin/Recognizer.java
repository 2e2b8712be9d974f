/*
 * Part of the stand-in for the app's servers (see StandInServer): the recognition answers, made
 * from simple measures of the picture. The main colours name the object, the main chromatic colour
 * the banknote, the share of skin-coloured pixels decides whether there is a face, and a small grey
 * thumbnail gives the likeness of two photos. OCR hands on to the tesseract command. Translation
 * knows the words these answers and the app use.
 */
package standin;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

final class Recognizer {
    private static final int SIDE = 32;
    private static final int BLACK = 10;
    private static final String[] COLOURS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "粉色", "白色", "灰色", "黑色"};
    /** Banknote by main chromatic colour, in the order of COLOURS; "half" is the five-jiao note. */
    private static final String[] NOTES = {"100", "20", "1", "50", "half", "10", "5", "100"};
    private static final String[][] WORDS = {
            {"红色", "red"}, {"橙色", "orange"}, {"黄色", "yellow"}, {"绿色", "green"}, {"青色", "cyan"},
            {"蓝色", "blue"}, {"紫色", "purple"}, {"粉色", "pink"}, {"白色", "white"}, {"灰色", "grey"},
            {"黑色", "black"}, {"物体", "object"}, {"可能是", "maybe"}, {"元", "yuan"}, {"五毛", "fifty cents"},
            {"发现", "found"}, {"张人脸", "faces"}, {"一位", "a"}, {"面带微笑", "smiling"}, {"大笑", "laughing"},
            {"岁左右的", "year-old"}, {"女士", "woman"}, {"女孩", "girl"}, {"婴儿", "baby"}, {"男士", "man"},
            {"男孩", "boy"}, {"人脸", "face"}, {"文字", "text"}};
    private static String ocrLanguages;

    /** A decoded picture: its size and a SIDE x SIDE thumbnail of RGB values. */
    static class Picture {
        String name;
        int width;
        int height;
        int[] rgb = new int[SIDE * SIDE];
    }

    static Picture read(File f) throws IOException {
        return f == null || !f.isFile() ? null : read(Files.readAllBytes(f.toPath()));
    }

    static Picture read(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        Picture p = new Picture();
        p.width = img.getWidth();
        p.height = img.getHeight();
        BufferedImage thumb = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(img.getScaledInstance(SIDE, SIDE, Image.SCALE_AREA_AVERAGING), 0, 0, null);
        thumb.getRGB(0, 0, SIDE, SIDE, p.rgb, 0, SIDE);
        return p;
    }

    /** Index into COLOURS: hue classes for coloured pixels, then white, grey and black. */
    private static int colour(int rgb) {
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        if (hsb[2] < 0.2f) {
            return BLACK;
        }
        if (hsb[1] < 0.25f) {
            return hsb[2] > 0.8f ? 8 : 9;
        }
        float h = hsb[0] * 360;
        int[] ends = {15, 40, 70, 165, 195, 255, 290, 345};
        for (int i = 0; i < ends.length; i++) {
            if (h < ends[i]) {
                return i;
            }
        }
        return 0;
    }

    private static int[] colourCounts(Picture p) {
        int[] counts = new int[COLOURS.length];
        for (int rgb : p.rgb) {
            counts[colour(rgb)]++;
        }
        return counts;
    }

    private static double grey(int rgb) {
        return 0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255);
    }

    /**
     * Object recognition: one guess word per colour covering a quarter of the picture, main colour
     * first. Black is never named, so a dark picture (such as a covered lens) has no guess words.
     */
    static Map<String, Object> general(Picture p) {
        List<String> words = new ArrayList<String>();
        int[] counts = colourCounts(p);
        counts[BLACK] = 0;
        while (true) {
            int best = 0;
            for (int i = 1; i < counts.length; i++) {
                best = counts[i] > counts[best] ? i : best;
            }
            if (counts[best] * 4 < p.rgb.length) {
                break;
            }
            words.add(COLOURS[best] + "物体");
            counts[best] = 0;
        }
        Map<String, Object> shitu = new LinkedHashMap<String, Object>();
        shitu.put("querySign", p.name);
        shitu.put("guessWords", words);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("shitu", shitu);
        return data;
    }

    /**
     * Banknote: the main chromatic colour names the note, when at least 15% of the picture is
     * coloured; otherwise result "NotFound". errnum is always "0" as a string.
     */
    static Map<String, Object> money(Picture p) {
        int[] counts = colourCounts(p);
        int best = 0;
        int coloured = 0;
        for (int i = 0; i < NOTES.length; i++) {
            coloured += counts[i];
            best = counts[i] > counts[best] ? i : best;
        }
        boolean found = coloured * 100 >= p.rgb.length * 15;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("errnum", "0");
        data.put("score", found ? String.format("%.2f", counts[best] / (float) coloured) : "0");
        data.put("result", found ? NOTES[best] : "NotFound");
        data.put("errmsg", "success");
        return data;
    }

    private static boolean skin(int rgb) {
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && r - g > 15;
    }

    /** A face is taken to be there when at least 5% of the picture is skin-coloured. */
    static boolean hasFace(Picture p) {
        if (p == null) {
            return false;
        }
        int n = 0;
        for (int rgb : p.rgb) {
            n += skin(rgb) ? 1 : 0;
        }
        return n * 20 >= p.rgb.length;
    }

    /**
     * Face description as the face-caption answer: _ret with jsonRet (a JSON string with errno,
     * face_num and ret, one entry per face). Age follows the contrast of the skin, gender its
     * redness, expression its brightness. No face: errno -8 and an empty ret.
     */
    static Map<String, Object> faceCaption(Picture p) {
        Map<String, Object> caption = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> faces = new ArrayList<Map<String, Object>>();
        if (hasFace(p)) {
            double n = 0;
            double luma = 0;
            double sq = 0;
            double red = 0;
            double green = 0;
            for (int rgb : p.rgb) {
                if (skin(rgb)) {
                    n++;
                    luma += grey(rgb);
                    sq += grey(rgb) * grey(rgb);
                    red += (rgb >> 16) & 255;
                    green += (rgb >> 8) & 255;
                }
            }
            luma /= n;
            double contrast = Math.sqrt(Math.max(0, sq / n - luma * luma));
            double redness = (red - green) / red;
            double bright = luma / 255;
            Map<String, Object> face = new LinkedHashMap<String, Object>();
            face.put("age", (float) Math.min(80, 5 + 2 * contrast));
            face.put("gender", redness > 0.25 ? 0 : 1);
            face.put("genderprob", (float) Math.min(0.99, 0.5 + Math.abs(redness - 0.25) * 2));
            face.put("expression", bright > 0.6 ? 1 : 0);
            face.put("expressionprob", (float) (bright > 0.6 ? bright : 1 - bright));
            faces.add(face);
        }
        caption.put("errno", faces.isEmpty() ? -8 : 0);
        caption.put("errmas", faces.isEmpty() ? "no face found" : "success");
        caption.put("image_width", String.valueOf(p.width));
        caption.put("image_height", String.valueOf(p.height));
        caption.put("face_num", faces.size());
        caption.put("querysign", p.name);
        caption.put("ret", faces);
        Map<String, Object> ret = new LinkedHashMap<String, Object>();
        ret.put("jsonRet", StandInServer.GSON.toJson(caption));
        ret.put("errnum", caption.get("errno"));
        ret.put("errmas", caption.get("errmas"));
        ret.put("querysign", p.name);
        return ret;
    }

    /**
     * Likeness 0 to 100: the cube of the correlation of the two grey thumbnails, so the same or
     * nearly the same photo scores near 100 and an unrelated one near 0.
     */
    static float likeness(Picture a, Picture b) {
        if (a == null || b == null) {
            return 0;
        }
        double ma = 0;
        double mb = 0;
        for (int i = 0; i < a.rgb.length; i++) {
            ma += grey(a.rgb[i]) / a.rgb.length;
            mb += grey(b.rgb[i]) / b.rgb.length;
        }
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.rgb.length; i++) {
            double da = grey(a.rgb[i]) - ma;
            double db = grey(b.rgb[i]) - mb;
            ab += da * db;
            aa += da * da;
            bb += db * db;
        }
        double corr = aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
        return (float) (100 * Math.pow(Math.max(0, corr), 3));
    }

    /**
     * OCR through tesseract: one ret entry per text line with its word and rect. No text: code 100;
     * tesseract taking over 30 seconds: errno -20006, which the app reports as a timeout.
     */
    static Map<String, Object> ocr(File image) throws StandInServer.ApiError, IOException {
        File out = File.createTempFile("ocr", ".tsv");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        try {
            Process proc = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", ocrLanguages(), "tsv")
                    .redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!proc.waitFor(30, TimeUnit.SECONDS)) {
                proc.destroyForcibly();
                data.put("errno", -20006);
                data.put("errmas", "timeout");
                return data;
            }
            // level page block par line word left top width height conf text
            Map<String, Map<String, Object>> lines = new LinkedHashMap<String, Map<String, Object>>();
            for (String row : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)) {
                String[] c = row.split("\t");
                if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                    continue;
                }
                int left = Integer.parseInt(c[6]);
                int top = Integer.parseInt(c[7]);
                int right = left + Integer.parseInt(c[8]);
                int bottom = top + Integer.parseInt(c[9]);
                Map<String, Object> line = lines.get(c[2] + "." + c[3] + "." + c[4]);
                if (line == null) {
                    line = new LinkedHashMap<String, Object>();
                    Map<String, Integer> rect = new LinkedHashMap<String, Integer>();
                    rect.put("left", left);
                    rect.put("top", top);
                    rect.put("right", right);
                    rect.put("bottom", bottom);
                    line.put("rect", rect);
                    line.put("word", c[11].trim());
                    lines.put(c[2] + "." + c[3] + "." + c[4], line);
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Integer> rect = (Map<String, Integer>) line.get("rect");
                    rect.put("left", Math.min(rect.get("left"), left));
                    rect.put("top", Math.min(rect.get("top"), top));
                    rect.put("right", Math.max(rect.get("right"), right));
                    rect.put("bottom", Math.max(rect.get("bottom"), bottom));
                    line.put("word", line.get("word") + " " + c[11].trim());
                }
            }
            if (lines.isEmpty()) {
                throw new StandInServer.ApiError(100, "没有识别到文字");
            }
            data.put("errno", 0);
            data.put("errmas", "success");
            data.put("querysign", image.getName());
            data.put("ret", new ArrayList<Map<String, Object>>(lines.values()));
            return data;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            out.delete();
        }
    }

    /** eng, plus chi_sim when that language is installed. */
    private static synchronized String ocrLanguages() throws IOException, InterruptedException {
        if (ocrLanguages == null) {
            Process proc = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
            String list = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            proc.waitFor();
            ocrLanguages = list.matches("(?s).*\\bchi_sim\\b.*") ? "eng+chi_sim" : "eng";
        }
        return ocrLanguages;
    }

    /**
     * Word by word translation with WORDS: Chinese to English unless the target is "zh". Numbers,
     * Latin words and unknown words stay as they are; null when no word was known.
     */
    static String translate(String query, String to) {
        boolean toEnglish = !to.startsWith("zh");
        StringBuilder out = new StringBuilder();
        boolean known = false;
        boolean lastLatin = false;
        int i = 0;
        while (i < query.length()) {
            char ch = query.charAt(i);
            int end = i + 1;
            String token = null;
            if (Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            if (",，、;；".indexOf(ch) >= 0 || ".。!！?？".indexOf(ch) >= 0) {
                boolean comma = ",，、;；".indexOf(ch) >= 0;
                out.append(comma ? (toEnglish ? "," : "，") : (toEnglish ? "." : "。"));
                lastLatin = false;
                i++;
                continue;
            }
            if (ch < 128) {
                while (end < query.length() && query.charAt(end) < 128
                        && (Character.isLetterOrDigit(query.charAt(end)) || query.charAt(end) == '-')) {
                    end++;
                }
                for (String[] w : WORDS) {
                    if (!toEnglish && w[1].equalsIgnoreCase(query.substring(i, end))) {
                        token = w[0];
                    }
                }
            } else if (toEnglish) {
                // The longest known word at this place wins.
                for (String[] w : WORDS) {
                    if (query.startsWith(w[0], i) && (token == null || i + w[0].length() > end)) {
                        token = w[1];
                        end = i + w[0].length();
                    }
                }
            }
            known |= token != null;
            boolean latin = token == null ? ch < 128 : toEnglish;
            if (out.length() > 0 && (toEnglish || lastLatin && latin)) {
                out.append(' ');
            }
            out.append(token != null ? token : query.substring(i, end));
            lastLatin = latin;
            i = end;
        }
        return known ? out.toString() : null;
    }
}
