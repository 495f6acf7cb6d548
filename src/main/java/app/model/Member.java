/*
 * Models a team row split on tabs, whose score, kept within 0..1000, sets per-ratio shares and can
 * raise the layout's elapsed level. Each team has two name slots with hit counts; addHits spreads
 * random rolls over them by threshold, and collectScorers gathers the counts of the teams in a
 * mission, sorts them and merges in players. read and write save the changing fields, and read
 * fills arrays in place, so it needs an instance built from a row.
 */
package app.model;

import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.util.DataIO;
import kairo.android.util.Localization;
import kairo.android.util.TextUtil;

public final class Member
  extends ItemBase
{
  public static GameController gameData;

  public String key;

  public String displayName;

  public int tier;
  public int weight;
  private String suffix;
  public int level;
  /** GameController.cards index of the formation the team plays (UnitAi); the club's is BoardLayout.currentIndex. */
  public int grade;
  /** Offence type 0..2 the team plays (index into UnitAi.testDistances); the club's is BoardLayout.kindIndex. */
  public int count;
  public int score;
  public int[] ratios;
  public int capacity;
  public int cooldown;
  public int priority;
  public int minimum;
  public int maxLevel;
  public int baseScore;
  public int bonus;
  public String[] names;
  public int[] choices;
  public int[] hits;
  public int[] thresholds;
  public int[] shares;
  /** Rest state the rest facility steps through (1 to 0, then 0 to 2; PetRecord.applyAction). */
  public int status;

  public Member() {
    gameData = GameController.getInstance();
  }

  public Member(String line) {
    gameData = GameController.getInstance();

    if (hits != null) {
      for (int i = 0; i < hits.length; i++) {
        hits[i] = 0;
      }
    }
    if (thresholds != null) {
      for (int i = 0; i < thresholds.length; i++) {
        thresholds[i] = 0;
      }
    }

    String[] strings = TextUtil.split(line, "\t", true, false);

    id = Integer.parseInt(strings[0]);
    key = strings[1];
    displayName = strings[2];
    tier = Integer.parseInt(strings[3]);
    weight = Integer.parseInt(strings[4]);
    suffix = strings[5];
    level = Integer.parseInt(strings[6]);
    grade = Integer.parseInt(strings[7]);
    count = Integer.parseInt(strings[8]);
    score = Integer.parseInt(strings[9]);
    // ratios is an &-separated integer list; its length becomes the length of shares.
    ratios = TextUtil.parseInts(strings[10], "&");
    capacity = Integer.parseInt(strings[11]);
    cooldown = Integer.parseInt(strings[12]);
    priority = Integer.parseInt(strings[13]);
    minimum = Integer.parseInt(strings[14]);
    maxLevel = Integer.parseInt(strings[15]);
    baseScore = Integer.parseInt(strings[16]);
    bonus = Integer.parseInt(strings[17]);
    names = new String[2];
    names[0] = strings[18];
    names[1] = strings[19];
    choices = TextUtil.parseInts(strings[20], "&");

    // computeShares reads score and ratios, so it must come after both are parsed.
    computeShares();
    hits = new int[names.length];
    thresholds = new int[names.length];
    // Counts non-empty names: with one, every roll of 0..99 lands in slot 0 (thresholds 100, 100);
    // with two, rolls below 80 go to slot 0 and 80..99 to slot 1; with none, thresholds stay 0.
    int k = 0;
    for (int i = 0; i < names.length; i++) {
      if (!names[i].equals(""))
        k++;
    }
    if (k == 1) {
      thresholds[0] = 100;
      thresholds[1] = thresholds[0] + 0;
    } else if (k == 2) {
      thresholds[0] = 80;
      thresholds[1] = thresholds[0] + 20;
    }
  }

  public final void computeShares() {
    // Each share is score times ratios.length times that ratio's part of the total; score 600 with
    // ratios {1,2,3} gives a total of 6 and shares 300, 600, 900, which average to score. A ratio
    // total of 0 throws ArithmeticException.
    shares = new int[ratios.length];
    int k = 0;
    for (int i = 0; i < ratios.length; i++) {
      k += ratios[i];
    }
    for (int j = 0; j < ratios.length; j++) {
      shares[j] = score * ratios.length * ratios[j] / k;
    }
  }

  public final void addScore(int delta) {
    // The layout's elapsed level only ever rises to match the new score; a drop in score never
    // lowers it.
    score = GameController.clamp(score + delta, 0, 1000);

    BoardLayout playerState = BoardLayout.getInstance();
    int k = BoardLayout.levelForScore(score);
    if (k > playerState.elapsed) {
      playerState.elapsed = k;
    }
  }

  /**
   * Fills names and hitData in step, one entry per name slot with hits as {hits, team index, 0},
   * then inserts each player with statusD above 0 as {statusD, 0, player id}.
   */
  public static void collectScorers(Mission mission, Vector names, Vector hitData) {
    BoardLayout playerState = BoardLayout.getInstance();
    for (int i = 0; i < mission.scores.length; i++) {
      int k = mission.scores[i];
      // Entries of 0 in mission.scores are skipped.
      if (k != 0) {
        Member member = gameData.teams[k];
        for (int j = 0; j < member.hits.length; j++) {
          if (member.hits[j] > 0) {
            names.addElement(member.names[j]);
            hitData.addElement(new int[] { member.hits[j], k, 0 });
          }
        }
      }
    }

    // Sort by hit count, highest first, keeping names in step.
    for (int i = 0; i < hitData.size() - 1; i++) {
      // Each pass brings the largest remaining count to position i; only a strictly greater count
      // swaps, so equal counts are not exchanged.
      for (int j = hitData.size() - 1; j > i; j--) {
        int[] upper = (int[])hitData.elementAt(i);
        int[] lower = (int[])hitData.elementAt(j);
        if (lower[0] > upper[0]) {
          hitData.setElementAt(lower, i);
          hitData.setElementAt(upper, j);
          String string = (String)names.elementAt(i);
          names.setElementAt(names.elementAt(j), i);
          names.setElementAt(string, j);
        }
      }
    }

    for (int i = 0; i < playerState.cards.size(); i++) {
      Player player = (Player)playerState.cards.elementAt(i);
      if (player.statusD > 0) {
        int n = 0;
        int k;
        // Stops at the first entry whose count is no larger than statusD, or at the end, which
        // appends; the list stays highest first, and a player goes ahead of teams with an equal
        // count.
        for (k = 0; k < hitData.size(); k++) {
          int[] entry = (int[])hitData.elementAt(k);
          if (player.statusD >= entry[0]) {
            break;
          }
        }
        n = k;
        if (n < 0 || n > names.size() || n > hitData.size()) {
          continue;
        }
        names.insertElementAt(player.name, n);
        hitData.insertElementAt(new int[] { player.statusD, 0, player.id }, n);
      }
    }
  }

  public final void addHits(int times, boolean skip) {
    BoardLayout playerState = BoardLayout.getInstance();

    if (!skip)
      for (int i = 0; i < times; i++) {
        // Each roll goes to the first slot whose threshold exceeds it; with thresholds {80, 100} a
        // roll of 85 lands in slot 1.
        int rand = Geometry.randomBelow(100);

        int k = 0;
        for (k = 0; k < thresholds.length; k++) {
          if (rand < thresholds[k]) {
            break;
          }
        }
        // A roll past every threshold, as when all thresholds are 0, is counted for slot 0. With
        // skip true no hits are added.
        if (k >= thresholds.length) {
          k = 0;
        }
        hits[k] = hits[k] + 1;
      }
  }

  public final void read(InputStream inputStream) throws IOException {
    // Must match write's order; names and hits keep their current lengths, so the instance needs
    // its arrays from the row constructor, since the no-argument constructor leaves them null.
    key = DataIO.readString(inputStream);
    displayName = DataIO.readString(inputStream);
    level = DataIO.readShort(inputStream);
    score = DataIO.readShort(inputStream);
    maxLevel = DataIO.readShort(inputStream);
    baseScore = DataIO.readShort(inputStream);
    bonus = DataIO.readShort(inputStream);
    flags = DataIO.readInt(inputStream);

    for (int i = 0; i < names.length; i++) {
      names[i] = DataIO.readString(inputStream);
    }
    for (int i = 0; i < hits.length; i++) {
      hits[i] = DataIO.readInt(inputStream);
    }
  }

  public final void write(OutputStream outputStream) throws IOException {
    DataIO.writeString(outputStream, key);
    DataIO.writeString(outputStream, displayName);
    DataIO.writeShort(outputStream, (short)level);
    DataIO.writeShort(outputStream, (short)score);
    DataIO.writeShort(outputStream, (short)maxLevel);
    DataIO.writeShort(outputStream, (short)baseScore);
    DataIO.writeShort(outputStream, (short)bonus);
    DataIO.writeInt(outputStream, flags);

    for (int i = 0; i < names.length; i++) {
      DataIO.writeString(outputStream, names[i]);
    }
    for (int i = 0; i < hits.length; i++) {
      DataIO.writeInt(outputStream, hits[i]);
    }
  }

  public final String getLabel() {
    // Team id 0 shows displayName joined to suffix, with a space between when
    // Localization.needsNameSpace(); every other team shows suffix alone.
    if (id == 0) {
      if (!Localization.needsNameSpace())
        return displayName + suffix;
      return displayName + " " + suffix;
    }
    return suffix;
  }
}
