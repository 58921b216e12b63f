/*
 * Tests the plug-in end to end by loading it from target/classes into a fresh plugins folder for
 * each test, enabling it and joining Steve before each one. Each test then issues console lines
 * through run, advances simulated time through seconds, and reads or sets Steve's PlayerData
 * fields directly through steve(). Config changes go through edit, which rewrites a file in the
 * plug-in's data folder, and configure, which also reloads the plug-in. Simulated seconds run
 * without waiting in real time, so a lastMoveTime set just before a call barely ages while the
 * ticks run.
 */
package com.yourname.stamina999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.ConsoleServer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the host stand-in, loaded from its plugin.yml, with Steve online.
 */
class StaminaTest {

    /**
     * Each test gets a new folder, so config files written by one test never reach another.
     */
    @TempDir
    Path dir;
    private final List<String> out = new ArrayList<>();
    private ConsoleServer host;

    @BeforeEach
    void start() throws Exception {
        host = new ConsoleServer(new File("target/classes"), dir.resolve("plugins").toFile());
        // Every line the host prints is collected here instead of going to System.out, so tests
        // can compare output exactly.
        host.output = out::add;
        host.start();
        // The plug-in is already enabled here, so its join listener creates Steve's PlayerData at
        // the default of 20.
        run("join Steve");
    }

    @AfterEach
    void stop() {
        // A test that already sent stop leaves getPlugin null, and unloading again would fail
        // inside unload and print an error.
        if (host.getPlugin() != null) {
            run("stop");
        }
    }

    /** Carries out console lines and gives what they printed. */
    private String run(String... lines) {
        // Clearing first means the result holds only what these lines printed.
        out.clear();
        for (String line : lines) {
            host.line(line);
        }
        return String.join("\n", out);
    }

    /** Runs whole seconds of ticks; the update task runs once in each. */
    private String seconds(int count) {
        out.clear();
        // Twenty ticks make one simulated second, and the task runs once in those twenty ticks.
        for (int i = 0; i < count * 20; i++) {
            host.tick();
        }
        return String.join("\n", out);
    }

    private Stamina999.PlayerData steve() {
        // The player is looked up by name each time, so this gives null once Steve has quit or the
        // plug-in is gone.
        return ((Stamina999) host.getPlugin()).getPlayerData(Bukkit.getPlayer("Steve"));
    }

    /** Steve stood still a second ago: he neither drains nor regenerates yet. */
    private void rest() {
        // One second is past the 250 ms window that counts as moving, yet under the default
        // 2-second regen delay, so stamina stays as set while the display and effects update.
        steve().lastMoveTime = System.currentTimeMillis() - 1000;
    }

    private void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve("plugins/Stamina999").resolve(file);
        // String.replace changes every occurrence, and the file is left as it was if the text is
        // not found.
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    private void configure(String from, String to) throws IOException {
        edit("config.yml", from, to);
        // The console sender has every permission, so the reload needs no op.
        run("stamina reload");
    }

    @Test
    void startWritesDefaultsKeepsExistingConfigAndRegistersEverything() throws IOException {
        Path config = dir.resolve("plugins/Stamina999/config.yml");
        assertTrue(Files.exists(config.resolveSibling("messages.yml")));
        // Only one key is written, so the reload proves an existing file is kept and not
        // overwritten with defaults.
        Files.writeString(config, "default-stamina: 30\n");
        run("reload");
        assertEquals("default-stamina: 30\n", Files.readString(config));
        // Steve stayed online through the reload, so his data must be rebuilt at the new default
        // of 30.
        assertEquals(30, steve().currentStamina);
        assertEquals("30", run("papi parse Steve %stamina_max%"));
        assertEquals("Steve: Steve's Stamina: 30/30", run("as Steve stamina check"));
        run("jump Steve");
        rest();
        seconds(1);
        // A jump costs 1, and the experience level shows current stamina, so 30 becomes 29; rest()
        // keeps drain and regen from changing it first.
        assertEquals(29, Bukkit.getPlayer("Steve").level);
    }

    @Test
    void enablingWithPlayersOnlineGivesOneBossBarAndStopRemovesIt() throws IOException {
        edit("config.yml", "display-type: EXP_BAR", "display-type: BOSS_BAR");
        run("reload");
        Player steve = Bukkit.getPlayer("Steve");
        assertEquals(1, steve.bossBars.size());
        run("stop");
        assertTrue(steve.bossBars.isEmpty());
    }

    @Test
    void joinStartsAtDefaultWithBossBarAndQuitDropsBoth() throws IOException {
        configure("display-type: EXP_BAR", "display-type: BOSS_BAR");
        run("join Alex");
        Player alex = Bukkit.getPlayer("Alex");
        Stamina999 plugin = (Stamina999) host.getPlugin();
        // A player who joins after the configure call still starts at default-stamina, which is
        // 20.
        assertEquals(20, plugin.getPlayerData(alex).currentStamina);
        assertEquals(1, alex.bossBars.size());
        run("quit Alex");
        assertNull(plugin.getPlayerData(alex));
        assertTrue(alex.bossBars.isEmpty());
    }

    @Test
    void movingDrainsAtTheWalkingSprintingSwimmingOrBiomeRate() {
        String[][] moves = {{"walk Steve"}, {"sprint Steve"}, {"swim Steve"}, {"biome Steve desert", "sprint Steve"}};
        // The rates are per second, matching the moves by index; the last one is desert while
        // sprinting.
        double[] rates = {1.0 / 60, 3.0 / 20, 3.0, 4.0 / 10};
        for (int i = 0; i < moves.length; i++) {
            // Drain accumulates, and Steve keeps moving from one round to the next, so each round
            // starts again from 20.
            steve().currentStamina = 20;
            run(moves[i]);
            seconds(1);
            assertEquals(20 - rates[i], steve().currentStamina, 1e-9, moves[i][moves[i].length - 1]);
        }
    }

    @Test
    void biomeEntryServesSwimmersBeforeSprintersAndMissingActionsFallBack() throws IOException {
        // Every line reading interval-seconds: 10 gets a swimming entry with amount 1.0 after it.
        configure("      interval-seconds: 10", "      interval-seconds: 10\n    swimming:\n      amount: 1.0");
        run("biome Steve desert", "swim Steve");
        seconds(1);
        // Swimming in the desert takes the added amount of 1.0 in one second, not the plain swim
        // rate of 3.0.
        assertEquals(19, steve().currentStamina, 1e-9);
        run("walk Steve");
        seconds(1);
        // The entry has no walking amount, so walking falls back to the plain rate of 1/60 per
        // second.
        assertEquals(19 - 1.0 / 60, steve().currentStamina, 1e-9);
    }

    @Test
    void exhaustionGrowsMaxOnceUntilFoodFillsStaminaAgain() {
        // Steve swims throughout the test at 3 per second, so from 1 he reaches zero within the
        // first second and max grows from 20 to 25.
        steve().currentStamina = 1;
        run("swim Steve");
        assertTrue(seconds(1).contains("Steve: Your stamina capacity increased to 25!"));
        // One meal adds 20, short of the new max of 25, so stamina is not full and a second
        // exhaustion grows nothing.
        run("eat Steve");
        steve().currentStamina = 1;
        assertFalse(seconds(1).contains("capacity"));
        assertEquals(25, steve().maxStamina);
        // Two meals give 20 plus 20, capped at 25, which is full again, so the next exhaustion
        // grows max to 30.
        run("eat Steve", "eat Steve");
        steve().currentStamina = 1;
        assertTrue(seconds(1).contains("Steve: Your stamina capacity increased to 30!"));
    }

    @Test
    void restRegeneratesAfterTheDelayFasterWhenWellRestedUpToMax() throws IOException {
        configure("stamina-regen-delay: 2", "stamina-regen-delay: 5");
        steve().currentStamina = 10;
        // Four seconds since the last move is under the 5-second delay, so there is no regen.
        steve().lastMoveTime = System.currentTimeMillis() - 4000;
        seconds(1);
        assertEquals(10, steve().currentStamina);
        steve().lastMoveTime = System.currentTimeMillis() - 6000;
        seconds(1);
        // Six seconds is past the delay, and regen adds 2 per second, so 10 becomes 12.
        assertEquals(12, steve().currentStamina);
        steve().wellRestedEndTime = System.currentTimeMillis() + 60_000;
        seconds(1);
        // While well rested, regen doubles to 4 per second, so 12 becomes 16.
        assertEquals(16, steve().currentStamina);
        steve().currentStamina = 19;
        seconds(1);
        // From 19, regen stops at max 20 instead of going over it.
        assertEquals(20, steve().currentStamina);
    }

    @Test
    void sprintStopsBelowAQuarterWithTheMessageAtMostOnceASecond() {
        // Sprinting drains 0.15 a second, so 5.1 falls to 4.95, under a quarter of 20, which is 5.
        steve().currentStamina = 5.1;
        run("sprint Steve");
        String first = seconds(1);
        assertTrue(first.contains("Steve stops sprinting"));
        assertTrue(first.contains("Steve: You're too exhausted to sprint!"));
        run("sprint Steve");
        // The second simulated second falls within the same real second, so the stop repeats but
        // the message is held back.
        String again = seconds(1);
        assertTrue(again.contains("Steve stops sprinting"));
        assertFalse(again.contains("too exhausted"));
    }

    @Test
    void lowStaminaEffectsComeAtTheThresholdAsConfiguredAndGoAboveIt() {
        // Exactly 5, a quarter of max, already counts as low.
        steve().currentStamina = 5;
        rest();
        String low = seconds(1);
        assertTrue(low.contains("Steve gains SLOWNESS") && low.contains("Steve gains MINING_FATIGUE"));
        // An effect the default config does not give stays off.
        assertFalse(low.contains("NAUSEA"));
        // 5.5 is above the threshold, so both effects are taken away again.
        steve().currentStamina = 5.5;
        rest();
        String high = seconds(1);
        assertTrue(high.contains("Steve loses SLOWNESS") && high.contains("Steve loses MINING_FATIGUE"));
    }

    @Test
    void displayShowsOnExpBarActionBarBossBarOrNowhere() throws IOException {
        Player player = Bukkit.getPlayer("Steve");
        steve().currentStamina = 10;
        rest();
        seconds(1);
        assertEquals(0.5f, player.exp);
        // 10 of 20 shows as an experience bar half full, with the level equal to current stamina.
        assertEquals(10, player.level);
        configure("display-type: EXP_BAR", "display-type: ACTION_BAR");
        seconds(1);
        // The player keeps the colour codes; print strips them only from printed lines.
        assertEquals("\u00A7eStamina: \u00A7f10/20", player.actionBar);
        configure("display-type: ACTION_BAR", "display-type: BOSS_BAR");
        steve().currentStamina = 5;
        seconds(1);
        // look prints each boss bar's title and progress, and 5 of 20 gives 0.25.
        assertTrue(run("look Steve").contains("boss bars [Stamina: 5/20 0.25]"));
        configure("display-type: BOSS_BAR", "display-type: NONE");
        steve().currentStamina = 15;
        seconds(1);
        // With NONE, the old level and action bar text stay as they were, though stamina is now
        // 15, and the boss bar is gone.
        assertEquals(10, player.level);
        assertEquals("\u00A7eStamina: \u00A7f10/20", player.actionBar);
        assertTrue(player.bossBars.isEmpty());
    }

    @Test
    void actionsCostStaminaOrAreCancelledWhenTooExhausted() {
        run("jump Steve", "mine Steve", "shoot Steve");
        // Jump, mine and shoot together take 4 from 20.
        assertEquals(16, steve().currentStamina);
        // At 16, stamina is above the low threshold, so the hit keeps its full 1.0 damage. Alex
        // only needs to be a name here, not an online player.
        assertEquals("Steve hits Alex for 1.0 damage", run("attack Steve Alex"));
        // The attack costs 0.5.
        assertEquals(15.5, steve().currentStamina);
        // 0.4 is under every action's cost, so all four actions are cancelled.
        steve().currentStamina = 0.4;
        String tired = run("jump Steve", "mine Steve", "attack Steve Alex", "shoot Steve");
        // The listener sends its message while the event is fired, so the message comes before the
        // host's cancelled line.
        assertEquals(String.join("\n", "Steve: You are too exhausted to jump.", "Steve jumps: cancelled",
                "Steve: You are too exhausted to mine.", "Steve breaks a block: cancelled",
                "Steve: You are too exhausted to attack.", "Steve hits Alex: cancelled",
                "Steve: You are too exhausted to draw your bow.", "Steve shoots a bow: cancelled"), tired);
        // A cancelled action takes no stamina.
        assertEquals(0.4, steve().currentStamina);
    }

    @Test
    void lowStaminaHalvesAttackDamageAndAnActionReachingZeroGrowsMax() {
        steve().currentStamina = 1.5;
        // 1.5 is low, so the damage is halved to 0.5, and the attack's cost of 0.5 leaves 1.0.
        assertEquals("Steve hits Alex for 0.5 damage", run("attack Steve Alex"));
        assertEquals("Steve: Your stamina capacity increased to 25!", run("jump Steve"));
        // The jump takes exactly 1, bringing stamina to 0, which counts as exhaustion; max grows
        // but current is not refilled.
        assertEquals(0, steve().currentStamina);
    }

    @Test
    void eatingAddsFoodRegenCappedAtMax() {
        run("stamina max Steve 30");
        steve().currentStamina = 5;
        run("eat Steve");
        // Each meal adds 20, so 5 becomes 25, and the next meal is capped at the max of 30.
        assertEquals(25, steve().currentStamina);
        run("eat Steve");
        assertEquals(30, steve().currentStamina);
    }

    @Test
    void wakingUpMakesThePlayerWellRestedForTheConfiguredTime() {
        assertEquals("Steve: You feel well rested.", run("sleep Steve"));
        long left = steve().wellRestedEndTime - System.currentTimeMillis();
        // The default is 300 seconds; the window allows for the time between waking up and this
        // read.
        assertTrue(left > 299_000 && left <= 300_000, String.valueOf(left));
    }

    @Test
    void staminaAloneGivesUsageAndAnUnknownSubcommandItsMessage() {
        assertEquals("Steve: Usage: /stamina <check|reload|set|max>", run("as Steve stamina"));
        assertEquals("Steve: Unknown subcommand. Usage: /stamina <check|reload|set|max>",
                run("as Steve stamina fly"));
    }

    @Test
    void checkShowsOwnStaminaAndOthersOnlyToAdmins() {
        assertEquals("Steve: Steve's Stamina: 20/20", run("as Steve stamina check"));
        // Alex is not online yet, so the permission check must come before the player lookup.
        assertEquals("Steve: You don't have permission to check other players' stamina.",
                run("as Steve stamina check Alex"));
        run("join Alex", "op Steve");
        assertEquals("Steve: Alex's Stamina: 20/20", run("as Steve stamina check Alex"));
        assertEquals("Steve: Player not found.", run("as Steve stamina check Nobody"));
        assertEquals("Steve: Usage: /stamina check [player]", run("as Steve stamina check Alex now"));
        // The console has no stamina of its own, so it gets a usage line in which the player is
        // required.
        assertEquals("Usage: /stamina check <player>", run("stamina check"));
    }

    @Test
    void reloadRereadsConfigAndMessagesForAdminsOnly() throws IOException {
        edit("config.yml", "default-stamina: 20", "default-stamina: 40");
        // The reply text changes only if messages.yml is read again.
        edit("messages.yml", "config reloaded", "settings read");
        assertEquals("Steve: You don't have permission to reload config.", run("as Steve stamina reload"));
        run("op Steve");
        assertEquals("Steve: Stamina999 settings read.", run("as Steve stamina reload"));
        run("join Alex");
        // Alex joins after the reload, so he starts at the new default of 40.
        assertEquals("Steve: Alex's Stamina: 40/40", run("as Steve stamina check Alex"));
    }

    @Test
    void setClampsToZeroAndMaxAndRepliesToEachError() {
        assertEquals("Steve: You don't have permission to set stamina.", run("as Steve stamina set Steve 5"));
        assertEquals("Usage: /stamina set <player> <amount>", run("stamina set Steve"));
        assertEquals("Player not found.", run("stamina set Nobody 5"));
        assertEquals("Invalid amount.", run("stamina set Steve five"));
        // 99 is clamped to max 20; replies to the console carry no name prefix.
        assertEquals("Set Steve's stamina to 20", run("stamina set Steve 99"));
        // A negative amount is clamped to 0.
        assertEquals("Set Steve's stamina to 0", run("stamina set Steve -3"));
        assertEquals("Set Steve's stamina to 5", run("stamina set Steve 5"));
    }

    @Test
    void maxIsAtLeastOneCapsCurrentAndRepliesToEachError() {
        assertEquals("Steve: You don't have permission to set max stamina.", run("as Steve stamina max Steve 5"));
        assertEquals("Usage: /stamina max <player> <amount>", run("stamina max Steve"));
        assertEquals("Player not found.", run("stamina max Nobody 5"));
        // Max takes only a whole number, so 1.5 is refused.
        assertEquals("Invalid amount.", run("stamina max Steve 1.5"));
        assertEquals("Set Steve's max stamina to 1", run("stamina max Steve 0"));
        // Max 0 is raised to 1, and current stamina drops from 20 to that new max.
        assertEquals(1, steve().currentStamina);
        assertEquals("Set Steve's max stamina to 30", run("stamina max Steve 30"));
        // Raising max leaves current stamina as it was.
        assertEquals(1, steve().currentStamina);
    }

    @Test
    void placeholdersFillCurrentAndMaxOnlyForKnownPlayers() {
        run("stamina set Steve 7");
        // A placeholder the plug-in does not know, here speed, stays as typed.
        assertEquals("7/20 %stamina_speed%", run("papi parse Steve %stamina_current%/%stamina_max% %stamina_speed%"));
        // For a player who is not online the expansion gives an empty value, not null, so the
        // placeholder disappears instead of staying as typed.
        assertEquals("[]", run("papi parse Nobody [%stamina_current%]"));
    }
}
