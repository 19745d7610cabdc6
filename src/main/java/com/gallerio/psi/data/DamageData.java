/*
 * Holds learned damage statistics per ability, per defender state key and per attacker build as
 * public fields that Gson writes and reads whole; only the transient bucket cache is skipped.
 * defRatio lazily sums every defender group into fruit-wildcarded buckets, then blends a key's own
 * mean ratio with its bucket's mean using PRIOR pseudo-observations. Because the buckets are
 * cached, invalidate has to follow any change to defenders before defRatio sees it. lockIn merges
 * another instance's entries over these, and summary reports sizes and the typical miss.
 */
package com.gallerio.psi.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Recorded damage statistics per ability, defender state and attacker build,
 *  saved to and loaded from a JSON file. */
public final class DamageData {

    /**
     * Shared pretty-printing instance used by load and save, and public for reuse elsewhere.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public double dorikiLimit = 10000;

    public double hakiExpLimit = 100;

    public double armorMax = 30;
    public double toughnessMax = 20;

    /**
     * TreeMap keeps keys sorted, so the saved JSON lists entries in a stable order between saves.
     */
    public TreeMap<String, AbilityStat> abilities = new TreeMap<>();
    public TreeMap<String, Group> defenders = new TreeMap<>();
    public TreeMap<String, Group> attackers = new TreeMap<>();

    /** running error sums and counts; the second pair takes over once more
     *  than 200 hits are checked */
    public double errorSum;
    public long errorN;
    /**
     * typicalMiss and checkedHits use this pair only when errorN2 is strictly above 200; at
     * exactly 200 they still read errorSum and errorN.
     */
    public double errorSum2;
    public long errorN2;

    /** exact-tier calibration counts */
    public long exactN;
    public long exactMatch;
    /** prior strength for the shrunk defender ratios, in observations */
    public static final double PRIOR = 30;

    /**
     * Transient, so Gson neither writes nor reads it, and a loaded instance rebuilds it on first
     * use; each value is {summed ratioSum, summed n} for one bucket key.
     */
    private transient Map<String, double[]> buckets;

    /** defender key with the equipped fruit wildcarded, so states share data
     *  across fruits */
    public static String bucket(String key) {
        // For example "a|fruit=x|b" becomes "a|fruit=*|b", because the match stops at the next
        // '|'; a key with no "|fruit=" part comes back unchanged and forms its own bucket.
        return key.replaceAll("\\|fruit=[^|]*", "|fruit=*");
    }

    /** Defender ratio for a key, shrunk toward the average of its
     *  fruit-wildcarded bucket. 1.0 for a null or empty key. */
    public double defRatio(String key) {
        if (key == null || key.isEmpty()) return 1.0;
        Map<String, double[]> b = buckets;
        // Built once from every defender entry and reused until invalidate clears it, so later
        // edits to defenders are not reflected until then.
        if (b == null) {
            b = new HashMap<>();
            for (Map.Entry<String, Group> e : defenders.entrySet()) {
                double[] v = b.computeIfAbsent(bucket(e.getKey()), k -> new double[2]);
                v[0] += e.getValue().ratioSum; v[1] += e.getValue().n;
            }
            buckets = b;
        }
        double[] bv = b.get(bucket(key));
        // Shrinks the bucket mean toward 1.0: a bucket with ratioSum 45 and n 30 gives
        // (45+30)/(30+30) = 1.25, and a key whose bucket is absent gets exactly 1.0.
        double bp = bv == null ? 1.0 : (bv[0] + PRIOR) / (bv[1] + PRIOR);
        Group g = defenders.get(key);
        // With that bucket, a key with ratioSum 20 over n 10 gives (20 + 30*1.25)/(10+30) =
        // 57.5/40 = 1.4375; a key with no group of its own returns the bucket value.
        return g == null ? bp : (g.ratioSum + PRIOR * bp) / (g.n + PRIOR);
    }

    /** drop the cached buckets so they are rebuilt on the next query */
    public void invalidate() { buckets = null; }

    /** typical miss: the second figure once more than 200 hits are checked,
     *  before that the first; 0 with no history. */
    public double typicalMiss() {
        // For example, errorSum 30 over errorN 100 gives 0.3 while errorN2 is 200 or less.
        return errorN2 > 200 ? errorSum2 / errorN2 : (errorN == 0 ? 0 : errorSum / errorN);
    }

    /** how many checked hits that figure rests on */
    public long checkedHits() {
        return errorN2 > 200 ? errorN2 : errorN;
    }

    /**
     * Running figures for one ability; the accessors turn them into per-use or shrunk averages,
     * with neutral defaults when nothing is counted.
     */
    public static final class AbilityStat {
        public String name = "";
        /** listed base numbers and how often each was seen */
        public TreeMap<String, Integer> raw = new TreeMap<>();
        public boolean fist, slash, blunt;
        public boolean hakiNature, anyNature;
        public double dotSum;
        public double pierce;
        public long hits, uses;
        /** set for entries taken over by lockIn */
        public boolean locked;
        public double residSum;
        public long residN;
        /** the move's fixed damage components, replayed by DryRun */
        public Template template;
        public long exactN;
        public long exactMatch;
        public double exactErrSum;

        /**
         * Shrinks toward 1.0 with 20 pseudo-observations: no data gives 20/20 = 1.0, and residSum
         * 50 over residN 20 gives 70/40 = 1.75.
         */
        public double resid() { return (residSum + 20.0) / (residN + 20L); }

        /** the most often seen listed base number, 0 if none */
        public double base() {
            String best = null;
            int times = -1;
            // The strict > keeps the first key on a tie, and TreeMap order is by string, so "10"
            // wins over "9" when both were seen equally often.
            for (Map.Entry<String, Integer> e : raw.entrySet())
                if (e.getValue() > times) { times = e.getValue(); best = e.getKey(); }
            // parseDouble throws NumberFormatException if the chosen key is not a number.
            return best == null ? 0 : Double.parseDouble(best);
        }

        /** predicted strikes per use (at least one) */
        public double hitsPerUse() {
            // hits 7 over uses 2 gives 3.5; hits 1 over uses 3 gives 0.33, raised to 1.
            return uses <= 0 ? 1 : Math.max(1.0, (double) hits / uses);
        }

        /**
         * True once two or more distinct base numbers have been seen.
         */
        public boolean variable() { return raw.size() > 1; }

        public double dotPerUse() { return uses <= 0 ? 0 : dotSum / uses; }
    }

    /** A move's fixed damage components, replayed by DryRun. */
    public static final class Template {
        /** damage values; total() sums them */
        public List<Value> values = new ArrayList<>();
        public float pierce;
        public float globalPierce;
        public boolean bypassLogia;
        public boolean unavoidable;

        /** registry id of the entity type that delivers the hit, or null */
        public String direct;

        /**
         * Summed in float, and 0 for an empty list.
         */
        public float total() {
            float t = 0;
            for (Value v : values) t += v.amount;
            return t;
        }
    }

    /** One damage component with its ability, element, nature and types */
    public static final class Value {
        public String ability = "", element = "NONE", nature = "UNKNOWN";
        public List<String> types = new ArrayList<>();
        public float amount;
    }

    /**
     * Running sums for one defender state or attacker build; the means divide by n, falling back
     * to 1 for ratio and mult and to 0 for the rest when n is 0.
     */
    public static final class Group {
        public long n;
        public double ratioSum;
        public double toughSum;
        public double punchSum;
        public double multSum;
        public double dorikiSum, armorSum;
        public double residSum;
        public long residN;
        /** set for entries taken over by lockIn */
        public boolean locked;

        public double armor() { return n == 0 ? 0 : armorSum / n; }
        /**
         * Same shrink as AbilityStat.resid: (residSum+20)/(residN+20), exactly 1.0 with no data.
         */
        public double resid() { return (residSum + 20.0) / (residN + 20L); }

        public double ratio() { return n == 0 ? 1 : ratioSum / n; }

        public double toughness() {
            return n == 0 ? 0 : toughSum / n;
        }

        public double punch() {
            return n == 0 ? 0 : punchSum / n;
        }

        public double mult() {
            return n == 0 ? 1 : multSum / n;
        }
    }

    /**
     * A missing file, unreadable text, a parse error, or JSON that yields null all end in fresh
     * defaults, since every exception is swallowed.
     */
    public static DamageData load(Path file) {
        try {
            if (Files.exists(file)) {
                DamageData d = GSON.fromJson(Files.readString(file), DamageData.class);
                if (d != null) return d;
            }
        } catch (Exception ignored) {}
        return new DamageData();
    }

    public void save(Path file) {
        try {
            // Missing parent directories are created first; any I/O failure is swallowed, leaving
            // whatever file was there before.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (Exception ignored) {
        }
    }

    /** take over the other data's entries, marked as locked */
    public void lockIn(DamageData other) {
        // Entries with the same key replace this instance's; the other instance's objects are
        // inserted as they are and flagged locked, so other sees the flag too. defenders changes
        // here, so invalidate is what lets defRatio see the new entries.
        other.abilities.forEach((k, v) -> { v.locked = true; abilities.put(k, v); });
        other.defenders.forEach((k, v) -> { v.locked = true; defenders.put(k, v); });
        other.attackers.forEach((k, v) -> { v.locked = true; attackers.put(k, v); });
    }

    /** counts for display */
    public Map<String, Object> summary() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("abilities", abilities.size());
        s.put("defender states", defenders.size());
        s.put("attacker builds", attackers.size());
        // Locale.ROOT keeps the formatting the same everywhere; typicalMiss is a fraction, so 0.12
        // prints as "12% over N checked hits".
        s.put("typical miss", String.format(Locale.ROOT, "%.0f%% over %d checked hits", typicalMiss() * 100, checkedHits()));
        return s;
    }
}
