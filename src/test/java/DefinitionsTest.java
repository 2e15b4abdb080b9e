/*
 * Unpacks the real data/config.jag with MessageBuffer.unpack and loads it through
 * BlockDecoder.loadDefinitions, once with members content and once without. It then checks the
 * tables that loading fills. Without members, the third item, the only one marked members-only,
 * becomes a locked placeholder: its name, description and action change, its value drops to 0 and
 * its lock is set.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class DefinitionsTest {

	static byte[] config() throws Exception {
		return MessageBuffer.unpack(false, Files.readAllBytes(Paths.get("data/config.jag")), 255);
	}

	@Test
	void loadFillsEveryTableWithMembers() throws Exception {
		BlockDecoder.loadDefinitions(true, -14184, config());

		assertArrayEquals(new String[] { "Item 1", "Item 2", "Item 3" }, ConfigStore.itemNames);
		assertEquals("Item description 3", FontStore.itemDescriptions[2]);
		assertArrayEquals(new int[] { 10, 20, 30 }, ByteReader.itemValues);
		// {0, 0, 1} marks only the third item as members-only, the one locked when members content
		// is off.
		assertArrayEquals(new int[] { 0, 0, 1 }, ImageTable.itemMembersOnly);
		assertArrayEquals(new int[] { 0, 0, 0 }, FlagTable.itemLocks);
		assertArrayEquals(new String[] { "Character 1", "Character 2" }, TextReader.characterNames);
		// Character 2 has sprite 1 in slot 0 and -1, an empty layer, in the other 11 slots.
		assertArrayEquals(new int[] { 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, SlotTable.characterSlots[1]);
		assertEquals("Talk-to 2", ListStore.characterActions[1]);
		assertArrayEquals(new String[] { "Kind 1", "Kind 2" }, NameTable.resourceKinds);
		assertArrayEquals(new int[] { 1, 2 }, EffectTable.effectColors);
		assertEquals("Examine 2", ByteReader.propSecondaryActions[1]);
		assertEquals(LinkTable.propModelIndices[0] + 1, LinkTable.propModelIndices[1]);
		assertArrayEquals(new int[] { 192, 192 }, ByteReader.structureHeights);
		assertArrayEquals(new int[] { 0x808080, 0x808081 }, MessageTable.tileColors);
		assertArrayEquals(new int[] { 2 }, IntReader.abilityRequirementAmounts[1]);
		assertArrayEquals(new int[] { 1 }, LinkTable.abilityRequirementIds[1]);
		assertArrayEquals(new String[] { "Bonus 1", "Bonus 2" }, LabelTable.bonusNames);
		assertArrayEquals(new int[] { 1, 2 }, LevelTable.bonusCosts);
		// Loading fills the tables without touching client.stringData or ConfigStore.integerData.
		assertNull(client.stringData);
		assertNull(ConfigStore.integerData);
	}

	@Test
	void withoutMembersTheMembersItemIsLocked() throws Exception {
		BlockDecoder.loadDefinitions(false, -14184, config());

		assertEquals("Item 2", ConfigStore.itemNames[1]);
		assertEquals("Members object", ConfigStore.itemNames[2]);
		assertEquals("You need to be a member to use this object", FontStore.itemDescriptions[2]);
		assertEquals("", ActionTable.itemActions[2]);
		// The locked item's value drops from 30 to 0 while the other two keep theirs.
		assertArrayEquals(new int[] { 10, 20, 0 }, ByteReader.itemValues);
		assertArrayEquals(new int[] { 0, 0, 1 }, FlagTable.itemLocks);
		// Bonus names load the same with or without members content.
		assertArrayEquals(new String[] { "Bonus 1", "Bonus 2" }, LabelTable.bonusNames);
	}
}
