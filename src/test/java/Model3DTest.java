import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Model3DTest {

	static final int[][] CORNERS = { { 0, 0, 0 }, { 100, 0, 0 }, { 100, 100, 0 }, { 0, 100, 0 }, { 0, 0, 100 },
			{ 100, 0, 100 }, { 100, 100, 100 }, { 0, 100, 100 } };
	static final int[][] FACES = { { 0, 1, 2, 3 }, { 4, 7, 6, 5 }, { 0, 4, 5, 1 }, { 3, 2, 6, 7 }, { 0, 3, 7, 4 },
			{ 1, 5, 6, 2 } };
	static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	@BeforeEach
	void openTheClipBounds() {
		// These bounds are static and one test raises nearZ, so all of them are widened again
		// before each test to keep nothing clipped.
		ClipPlanes.farZ = 99999;
		ClipPlanes.nearZ = -99999;
		ClipLeft.minX = -99999;
		ClipRight.maxX = 99999;
		ClipTop.minY = -99999;
		Model3D.clipLimit = 99999;
	}

	// A cube of side 100; face f has type 7 and colour 100 + f.
	static Model3D cube() {
		Model3D m = new Model3D(8, 6);
		for (int f = 0; f < 6; f++) {
			int[] vertices = new int[4];
			for (int k = 0; k < 4; k++) {
				int[] c = CORNERS[FACES[f][k]];
				// The arguments go x, z, y: the split test reads the second one back as origZ.
				// Corners shared by faces are found, not added, so the cube has 8 vertices.
				vertices[k] = m.findOrAddVertex(c[0], c[2], c[1], (byte) 70);
			}
			m.addFace(7, -126, vertices, 100 + f, 4);
		}
		return m;
	}

	// Projects from a camera at the origin looking along +z, so rotX/Y/Z hold the positions.
	static void look(Model3D m) {
		m.project(0, 0, 3, 0, 1, 9, 0, 0, 0);
	}

	static String faces(Model3D m) {
		look(m);
		StringBuilder s = new StringBuilder(m.vertexCount + " vertices");
		for (int f = 0; f < m.faceCount; f++) {
			s.append("\n").append(m.faceType[f]).append(' ').append(m.faceColor[f]);
			for (int k = 0; k < m.faceVertexCount[f]; k++) {
				int v = m.faceVertices[f][k];
				s.append(" (").append(m.rotX[v]).append(',').append(m.rotY[v]).append(',').append(m.rotZ[v]).append(')');
			}
		}
		return s.toString();
	}

	static void put16(ByteArrayOutputStream out, int v) {
		out.write(v >> 8);
		out.write(v);
	}

	// A value as three base-64 digits, offset by 131072.
	static void putPacked(ByteArrayOutputStream out, int v) {
		// The offset makes the value 18 bits: -131072 gives "000" and 8 gives "W08". Only values
		// under 122880 fit, as DIGITS has 62 characters.
		v += 131072;
		out.write(DIGITS.charAt(v >> 12));
		out.write(DIGITS.charAt(v >> 6 & 63));
		out.write(DIGITS.charAt(v & 63));
	}

	@Test
	void cubeByCountsFromBytesFromAFileAndCopiedIsTheSame(@TempDir Path dir) throws IOException {
		String expected = faces(cube());
		assertTrue(expected.startsWith("8 vertices"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Counts as 16-bit big-endian values, then each axis for all corners, one byte of vertex
		// count per face, types, colours, a zero byte per face, and one-byte vertex indices.
		put16(bytes, 8);
		put16(bytes, 6);
		for (int axis = 0; axis < 3; axis++)
			for (int[] c : CORNERS)
				put16(bytes, c[axis]);
		for (int f = 0; f < 6; f++)
			bytes.write(4);
		for (int f = 0; f < 6; f++)
			put16(bytes, 7);
		for (int f = 0; f < 6; f++)
			put16(bytes, 100 + f);
		bytes.write(new byte[6], 0, 6);
		for (int[] face : FACES)
			for (int v : face)
				bytes.write(v);
		assertEquals(expected, faces(new Model3D(bytes.toByteArray(), 0, false)));

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		putPacked(body, 8);
		putPacked(body, 6);
		for (int[] c : CORNERS)
			for (int axis = 0; axis < 3; axis++)
				putPacked(body, c[axis]);
		for (int f = 0; f < 6; f++) {
			// count, type, colour, link count, lightDivisor, brightness, shading; corners; links
			for (int v : new int[] { 4, 7, 100 + f, 1, 640, 216, 0 })
				putPacked(body, v);
			for (int v : FACES[f])
				putPacked(body, v);
			putPacked(body, f);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The file begins with the body's length, packed the same way.
		putPacked(file, body.size());
		body.writeTo(file);
		Path path = dir.resolve("cube.ob3");
		Files.write(path, file.toByteArray());
		assertEquals(expected, faces(new Model3D(path.toString())));
		// A file cut short loads as an empty model.
		Files.write(path, Arrays.copyOf(file.toByteArray(), 20));
		assertEquals(0, new Model3D(path.toString()).vertexCount);

		// A copy and a sub-model must give the same faces as the cube they come from.
		assertEquals(expected, faces(cube().copy(true)));
		assertEquals(expected, faces(cube().createSubModel(false, false, false, false, 1)));
	}

	@Test
	void offsetAndQuarterTurnMoveAVertex() {
		// A quarter turn (64 of 256) in the y-z plane takes (0, 100, 0) to (0, 0, 100), then the
		// offset (10, 20, 30) is added.
		Model3D m = cube();
		m.setRotation(0, (byte) -54, 0, 64);
		m.setOffset(10, 20, 0, 30);
		look(m);
		assertEquals(10, m.rotX[3]);
		assertEquals(20, m.rotY[3]);
		// A delta of 1 absorbs the rounding of the turn.
		assertEquals(130, m.rotZ[3], 1);

		Model3D n = cube();
		// Two eighth turns make the same quarter turn. addOffset takes z first, so (30, 1, 10, 20)
		// gives the same (10, 20, 30) as setOffset above.
		n.addRotation(32, 0, false, 0);
		n.addRotation(32, 0, false, 0);
		n.addOffset(30, 1, 10, 20);
		assertEquals(faces(m), faces(n));

		Model3D copy = cube();
		// The copy projects to the same positions, so copyFrom carries m's rotation and offset
		// along with its shape.
		copy.copyFrom(0, m);
		assertEquals(faces(m), faces(copy));
	}

	@Test
	void aLightGivesTheSideTurnedToItMoreLight() {
		// Face 4 (at x = 0) has its normal along +x, face 5 (at x = 100) along -x.
		Model3D flat = cube();
		flat.setLighting(32, 1000, 0, 4, 10, 0);
		look(flat);
		assertTrue(flat.faceShade[4] > 0);
		assertTrue(flat.faceShade[5] < 0);
		// Face 2 is edge-on to a light along +x, so it gets no shade either way.
		assertEquals(0, flat.faceShade[2]);
		// The side turned to a light along +z is as bright as the one turned to it along +x.
		Model3D x = cube(), z = cube();
		x.setLighting(64, 1000, 0, 4, 10, 0);
		z.setLighting(64, 0, 0, 4, 10, 1000);
		look(x);
		look(z);
		assertEquals(Arrays.stream(x.faceShade).max(), Arrays.stream(z.faceShade).max());

		// Per vertex: (0, 0, 100) joins faces with normals +x, +y, -z; (100, 0, 0) joins -x, +y, +z.
		Model3D smooth = cube();
		smooth.setLight(1000, 0, true, 0, 32, 10, -100);
		look(smooth);
		assertTrue(smooth.vertexShade[4] > 0);
		assertTrue(smooth.vertexShade[1] < 0);
	}

	@Test
	void aVertexAheadLandsAtTheCentreAndAModelBehindTheNearPlaneIsNotInView() {
		Model3D m = new Model3D(3, 1);
		m.addVertex(-400, 0, 0, 1);
		m.addVertex(-400, 0, 100, 1);
		m.addVertex(-300, 0, 0, 1);
		m.addFace(0, -126, new int[] { 0, 1, 2 }, 0, 3);
		// The camera at x = 100 turns a quarter (256 of 1024) to look along -x.
		m.project(0, 0, 3, 256, 10, 9, 0, 100, 0);
		assertTrue(m.inView);
		assertEquals(0, m.screenX[0]);
		assertEquals(0, m.screenY[0]);
		// Vertex 0 is 400 past the origin and the camera 100 before it: depth 500.
		assertEquals(500, m.rotZ[0], 1);
		// Vertex 1 lies 100 off the view axis, so it lands at (100 << 9) / depth.
		assertEquals((100 << 9) / m.rotZ[1], m.screenY[1]);

		// With nearZ raised from -99999 to 1 the same model is no longer in view.
		ClipPlanes.nearZ = 1;
		m.project(0, 0, 3, 256, 10, 9, 0, 100, 0);
		assertFalse(m.inView);
	}

	@Test
	void splitPutsEachFaceInTheCellOfItsAveragePosition() {
		// Four squares in a 2 x 2 grid of 100 x 100 cells; the colour names the cell.
		Model3D m = new Model3D(16, 4);
		for (int cell = 0; cell < 4; cell++) {
			// The squares start at 10 or 110 and are 50 wide, so each average (35 or 135) falls
			// inside its own 100-wide cell.
			int x = cell % 2 * 100 + 10;
			int z = cell / 2 * 100 + 10;
			int[] vertices = { m.findOrAddVertex(x, z, 0, (byte) 70), m.findOrAddVertex(x + 50, z, 0, (byte) 70),
					m.findOrAddVertex(x + 50, z + 50, 0, (byte) 70), m.findOrAddVertex(x, z + 50, 0, (byte) 70) };
			// The colour runs opposite to the cell number, so a piece put in the wrong slot shows
			// a wrong colour.
			m.addFace(1, -126, vertices, 3 - cell, 4);
		}
		Model3D[] pieces = m.split((byte) -50, 2, 2, 100, 100, false, 4, 16, 0);
		// Pieces are indexed x cell + 2 * z cell, the order the loop above builds them in.
		for (int cell = 0; cell < 4; cell++) {
			assertEquals(1, pieces[cell].faceCount);
			assertEquals(4, pieces[cell].vertexCount);
			assertEquals(3 - cell, pieces[cell].faceColor[0]);
			assertEquals(cell % 2 * 100 + 10, pieces[cell].origX[0]);
			assertEquals(cell / 2 * 100 + 10, pieces[cell].origZ[0]);
		}
	}
}
