/*
 * Holds an indexed polygon mesh with fixed-point integer coordinates and turns it into
 * transformed, lit and screen-projected data. Base positions live in origX/Y/Z. The offset,
 * rotation, scale and shear setters only record parameters, choose renderMode and set stateFlag.
 * applyTransform later rebuilds vertexX/Y/Z from the base and then recomputes bounds, face normals
 * and shading. project runs that update, culls the model against shared clip limits and writes
 * camera-space and screen coordinates. Meshes are built from a binary buffer, a character-packed
 * stream or by merging other models, split cuts one into grid pieces, and static fields such as
 * clipLimit and the call counters are shared by every instance.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class Model3D {

    /**
     * Every other static field whose name ends in Count, except spareCount, is likewise raised by
     * one on each call of a single method, and none of them is read in this class.
     */
    static int readPackedCount;
    /**
     * Upper limit for boundMinY in project's visibility test. It is static, so a write by
     * readShort or setViewPosition changes culling for every model at once.
     */
    static int clipLimit;
    static int[] characterPalette;
    static String[] abilityNames;
    static int fillCount;
    /**
     * Per-face normal components from computeNormals, scaled to a length of about 256. allocate
     * creates the three arrays unless projectionOff and skipBuffers are both set, which is exactly
     * when computeNormals returns early.
     */
    private int[] normalZ;
    /**
     * Working positions. applyTransform refills vertexX/Y/Z from origX/Y/Z and then transforms
     * them in place. With sharedArrays they can be the very same arrays as the base.
     */
    private int[] vertexZ;
    /**
     * Scale factors in units of 1/256, so 256 leaves a coordinate unchanged. applyScale multiplies
     * by the factor and shifts right by 8.
     */
    private int scaleX;
    /**
     * Per-face bounding box, written by computeBounds only when skipBuffers is false, because only
     * then does allocate create the six arrays.
     */
    private int[] faceMinZ;
    /**
     * Shear factors. updateRenderMode treats all six at 256 as no shear, and allocate and
     * resetState set them back to 256.
     */
    private int shearYZ;
    /**
     * Per-vertex shade from computeShading. It is written only for vertices used by at least one
     * face whose faceShade is unsetValue, and the others keep their old value.
     */
    int[] vertexShade;
    /**
     * Length of the view vector. computeShading multiplies it into its divisor, so shades stay in
     * proportion to a normalized view.
     */
    private int viewRadius;
    private int[] normalX;
    /**
     * Transform state read by applyTransform: 1 means rebuild and transform, 2 means copy the base
     * back untransformed with very wide bounds, and 0 means nothing to do. The setters and addFace
     * set it to 1, while addOffset stores whatever value it is given.
     */
    int stateFlag;
    /**
     * When true, allocate skips rotX/Y/Z and screenX/Y. split creates its pieces this way and
     * gives them the arrays later through reallocProjection.
     */
    private boolean skipProjectionArrays;
    /**
     * viewX, viewY and viewZ form the vector dotted with each face normal in computeShading. Every
     * constructor starts them at 155, 95 and 180.
     */
    private int viewY;
    private int shearXZ;
    /**
     * Per-face value that computeNormals resets to -1 for every face. mergeModels and copyFaceTo
     * pass it on unchanged.
     */
    int[] faceLight;
    /**
     * Sentinel 12345678, set by every constructor and compared against faceShade, faceType and
     * faceColor entries.
     */
    private int unsetValue;
    /**
     * Per-face color. In the binary format a stored 32767 becomes unsetValue.
     */
    int[] faceColor;
    int[] faceGroup;
    /**
     * Number of faceVertices entries used by each face. computeNormals reads three corners, so
     * every face needs at least three.
     */
    int[] faceVertexCount;
    static int offsetCount;
    /**
     * Face capacity set by allocate. addFace returns -1 once faceCount reaches it.
     */
    private int maxFaces;
    static int rotateCount;
    static int projectCount;
    /**
     * Base positions that the transform parameters are applied to. addVertex, findOrAddVertex and
     * the loaders write them, and resetState overwrites them with the transformed result.
     */
    int[] origZ;
    /**
     * Projected coordinates that project writes for each vertex when the model passes its bounds
     * test.
     */
    int[] screenX;
    /**
     * Vertex indices for each face. addFace stores the array it is given as is.
     */
    int[][] faceVertices;
    /**
     * Set from the ambient level by setLight and setLighting as 256 minus a multiple of it, and
     * copied into merged and split models.
     */
    int brightness;
    /**
     * Model bounds from computeBounds, taken over the vertices of all faces, and compared by
     * project against the clip limits.
     */
    private int boundMinY;
    int[] screenY;
    private int[] origY;
    private int scaleZ;
    /**
     * Largest extent of any single face along one axis, which can be smaller than the extent of
     * the whole model.
     */
    private int boundSpan;
    private int[] faceMaxY;
    private int[] faceMaxZ;
    static int shiftCount;
    private int boundMaxX;
    /**
     * When set, allocate makes vertexX/Y/Z the same arrays as origX/Y/Z, unless client.flowFlag is
     * nonzero. Every transform then also changes the base.
     */
    private boolean sharedArrays;
    static int addFaceCount;
    /**
     * Either unsetValue, meaning the face's vertices are shaded from averaged normals, or a flat
     * per-face shade that computeShading recomputes whenever it runs.
     */
    int[] faceShade;
    /**
     * Vertex capacity. addVertex and findOrAddVertex return -1 once vertexCount reaches it.
     */
    private int maxVertices;
    static int clampCount;
    static int copyFaceCount;
    static int boundsCount;
    static int addOffsetCount;
    private int offsetY;
    private int viewX;
    static int nudgeCount;
    private int shearXY;
    static int splitCount;
    /**
     * Allocated together with faceFlags only when sharedTextures is false. copyFaceTo copies an
     * entry only when neither model shares textures.
     */
    int[] faceData;
    static int mergeCount;
    static int shearCount;
    private int offsetZ;
    /**
     * Rotation angles in 0..255; the setters mask them with 255. applyTransform passes angleZ,
     * angleX and angleY as the xy, yz and zx rotations.
     */
    private int angleZ;
    private int[] faceMinY;
    static int findVertexCount;
    private int angleX;
    int key;
    byte[] faceFlags;
    /**
     * When set, the per-face bounds arrays are neither allocated nor written.
     */
    private boolean skipBuffers;
    /**
     * Result of project's bounds test. true means the projection arrays were refreshed; false
     * means the model was culled and the arrays were left as they were.
     */
    boolean inView;
    static int allocCount;
    private int viewZ;
    int[] origX;
    /**
     * Camera-space coordinates that project writes before the perspective divide.
     */
    int[] rotZ;
    static int viewPositionCount;
    static int lightingCount;
    static int vertexFlagCount;
    static int spareCount = 0;
    int[] rotY;
    private int boundMaxZ;
    private int offsetX;
    private int boundMinZ;
    int[] rotX;
    static int resetCount;
    private int boundMinX;
    static int readShortCount;
    static int copyCount;
    boolean enabled;
    private int[] faceMaxX;
    static int normalCount;
    static int shadeCount;
    private int shearYX;
    static int transformCount;
    /**
     * Copied by copy and createSubModel to the new model.
     */
    int textureId;
    private int boundMaxY;
    /**
     * When set, the lighting and view setters return before touching the view vector, and
     * computeShading returns at once.
     */
    private boolean projectionOff;
    private int[] vertexX;
    /**
     * Of the flags, only this one and textureId are passed on by copy().
     */
    boolean transparent;
    private int scaleY;
    private int angleY;
    static int lightCount;
    private int[] vertexY;
    /**
     * Per-face type. In the binary format a stored 32767 becomes unsetValue.
     */
    int[] faceType;
    /**
     * When true, allocate leaves faceFlags and faceData unallocated.
     */
    boolean sharedTextures;
    static int scaleCount;
    static int updateRenderModeCount;
    static int rotateAddCount;
    private int[] normalY;
    static int reallocCount;
    static int[] spareInts;
    int faceCount;
    /**
     * Per-face int arrays carried through merges. The count-only constructor starts each as the
     * face's own index, the binary loader as a single 0, and the text loader fills them from the
     * stream.
     */
    private int[][] vertexFaceLinks;
    static int cloneCount;
    /**
     * Static and shared by all models. setRotation with a guard other than -54 and copy(false) set
     * it to null.
     */
    static String[] spareNames;
    static int resetStateCount;
    static int addVertexCount;
    private int shearZY;
    private int[] faceMinX;
    int vertexCount;
    private int shearZX;
    /**
     * Value from 0 to 4 chosen by updateRenderMode. Each level adds one transform step in
     * applyTransform on top of the steps of the lower levels.
     */
    private int renderMode;
    /**
     * Per-vertex byte, written by setVertexFlag and copied by copyFaceTo.
     */
    byte[] vertexFlags;
    /**
     * Scales the shading divisor together with viewRadius. setLight and setLighting derive it from
     * a diffuse level, and the text loader reads it from each face record.
     */
    private int lightDivisor;
    /**
     * Cursor into the byte array that readPackedValue is decoding. The text constructor resets it
     * to 0 before the header and again before the body.
     */
    private int readPos;

    /**
     * Takes over offset and rotation from another model, but not its scale or shear, then marks
     * this model for a retransform. updateRenderMode picks the mode from the copied values
     * together with this model's own scale and shear.
     */
    final void copyFrom(int guard, Model3D other) {
        try {
            this.angleX = other.angleX;
            this.angleZ = other.angleZ;
            this.offsetX = other.offsetX;
            this.offsetZ = other.offsetZ;
            // The result is never used, but the division must not be by zero. A guard from 26 to
            // 104 makes (guard - 65) / 40 zero and throws ArithmeticException, which the catch
            // wraps.
            int checkValue = 88 % ((guard - 65) / 40);
            ++nudgeCount;
            this.angleY = other.angleY;
            this.offsetY = other.offsetY;
            this.updateRenderMode(true);
            this.stateFlag = 1;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.FA(" + guard + ',' + (other != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Stores three rotation angles reduced to 0..255, so 300 becomes 300 & 255 = 44, recomputes
     * renderMode and requests a retransform. No vertex moves until applyTransform runs, for
     * example from project.
     */
    final void setRotation(int angleZValue, byte guard, int angleYValue, int angleXValue) {
        try {
            this.angleX = angleXValue & 255;
            this.angleZ = 255 & angleZValue;
            this.angleY = angleYValue & 255;
            ++fillCount;
            this.updateRenderMode(true);
            // Any guard other than -54 clears the static spareNames, which all instances share.
            if (guard != -54) {
                spareNames = null;
            }
            this.stateFlag = 1;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.D(" + angleZValue + ',' + guard + ',' + angleYValue + ',' + angleXValue + ')');
        }
    }

    /**
     * Builds a new model from this one alone through the merging constructor, with the four given
     * flags. count only sizes the array, whose other entries stay null and are never reached
     * because the merge covers one model, so count must be at least 1. The merge runs resetState
     * on this model, which bakes its pending transform into its base positions.
     */
    final Model3D createSubModel(boolean sharedTextures, boolean projectionOff, boolean skipBuffers, boolean sharedArrays, int count) {
        try {
            ++copyCount;
            Model3D[] models = new Model3D[count];
            models[0] = this;
            Model3D sub = new Model3D(models, 1, sharedArrays, skipBuffers, projectionOff, sharedTextures);
            sub.textureId = this.textureId;
            return sub;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.HA(" + sharedTextures + ',' + projectionOff + ',' + skipBuffers + ',' + sharedArrays + ',' + count + ')');
        }
    }

    /**
     * Adds one translation to every vertex from startIndex up to vertexCount. applyTransform calls
     * it last, after rotation, scale and shear.
     */
    private final void offsetVertices(int dy, int startIndex, int dz, int dx) {
        int flow = client.flowFlag;
        try {
            int index = startIndex;
            // The state variable drives a test-then-step loop: state 1 checks for the end and
            // state 0 does one step. With client.flowFlag zero the check comes first, so an empty
            // range does nothing. With it nonzero, one step runs before the first check.
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.vertexCount >= ~index) {
                        ++clampCount;
                        return;
                    }
                    state = 0;
                } else {
                    this.vertexX[index] += dx;
                    this.vertexY[index] += dy;
                    this.vertexZ[index] += dz;
                    index++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.V(" + dy + ',' + startIndex + ',' + dz + ',' + dx + ')');
        }
    }

    /**
     * Each call reads two bytes of ConfigStore.integerData at the shared GlyphBuffer.integerOffset and
     * advances that cursor by 2.
     */
    static final int readShort(byte guard) {
        try {
            // A guard below 40 also overwrites the static clipLimit, which the culling test of
            // every model uses.
            if (guard < 40) {
                clipLimit = 106;
            }

            ++readShortCount;
            int value = ByteReader.readUnsignedShort(ConfigStore.integerData, GlyphBuffer.integerOffset, 12795);
            GlyphBuffer.integerOffset += 2;
            return value;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.KA(" + guard + ')');
        }
    }

    /**
     * Sets the shading view vector and its length, then reshades starting from face index check ^
     * 90. check 90 gives 0 and so covers every face; check 59 would give 97 and skip per-vertex
     * contributions from faces 0 to 96. Does nothing at all when projectionOff is set.
     */
    final void setViewPosition(int x, int y, byte check, int z) {
        try {
            ++viewPositionCount;
            if (this.projectionOff) {
                return;
            }

            this.viewX = x;
            this.viewZ = z;
            this.viewY = y;
            // viewRadius is the length rounded down by the int cast; (3, 4, 0) gives 5.
            this.viewRadius = (int) Math.sqrt(z * z + (x * x + y * y));
            this.computeShading(check ^ 90);
            if (check == 90) {
                return;
            }

            // Any check other than 90 also changes the static clipLimit. That value is shared by the
            // culling test of every model.
            clipLimit = 43;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.JA(" + x + ',' + y + ',' + check + ',' + z + ')');
        }
    }

    /**
     * Drops the last faces and vertices by lowering the counts, clamping each at zero; faceCount
     * 10 minus 15 gives 0. The arrays keep their size and contents, so later addFace and addVertex
     * calls overwrite the dropped slots.
     */
    final void reduceCounts(int faceReduction, int vertexReduction, int guard) {
        try {
            ++shiftCount;
            this.faceCount -= faceReduction;
            // A guard other than 1 runs split on this model first, and split bakes the pending
            // transform into the base positions through resetState.
            if (guard != 1) {
                this.split((byte) 52, 52, -118, -81, 114, false, 16, 86, 6);
            }

            this.vertexCount -= vertexReduction;
            if (~this.faceCount > -1) {
                this.faceCount = 0;
            }

            if (~this.vertexCount <= -1) {
                return;
            }

            this.vertexCount = 0;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.G(" + faceReduction + ',' + vertexReduction + ',' + guard + ')');
        }
    }

    /**
     * Stores a translation, which applyTransform applies after every other step, and requests a
     * retransform.
     */
    final void setOffset(int xValue, int yValue, int check, int zValue) {
        try {
            ++offsetCount;
            this.offsetX = xValue;
            this.offsetY = yValue;
            this.offsetZ = zValue;
            this.updateRenderMode(true);
            // A check from 55 to 121 makes (88 - check) / 34 zero and throws ArithmeticException,
            // which the catch wraps.
            int checkValue = 62 % ((88 - check) / 34);
            this.stateFlag = 1;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.L(" + xValue + ',' + yValue + ',' + check + ',' + zValue + ')');
        }
    }

    /**
     * Computes each face's box and the model's box from the current vertexX/Y/Z, plus boundSpan as
     * the largest per-face extent on any axis. Vertices that no face uses do not count. With no
     * faces, every min stays at 999999 and every max at -999999.
     */
    private final void computeBounds(byte guard) {
        int flow = client.flowFlag;
        try {
            ++boundsCount;
            this.boundMinZ = 999999;
            this.boundMinY = 999999;
            this.boundMinX = 999999;
            this.boundMaxZ = -999999;
            this.boundMaxY = -999999;
            this.boundMaxX = -999999;
            this.boundSpan = -999999;
            int face = 0;
            int faceState = flow != 0 ? 0 : 1;
            faces: while (true) {
                if (faceState == 0) {
                    int[] vertices = this.faceVertices[face];
                    int first = vertices[0];
                    int count = this.faceVertexCount[face];
                    int minX;
                    // Each face's box starts from its first vertex and is then widened by every
                    // corner, the first one included again.
                    int maxX = minX = this.vertexX[first];
                    int minY;
                    int maxY = minY = this.vertexY[first];
                    int minZ;
                    int maxZ = minZ = this.vertexZ[first];
                    int v = 0;
                    int vertexState = flow != 0 ? 0 : 1;
                    while (true) {
                        if (vertexState != 0) {
                            if (count <= v) {
                                if (!this.skipBuffers) {
                                    this.faceMinX[face] = minX;
                                    this.faceMaxX[face] = maxX;
                                    this.faceMinY[face] = minY;
                                    this.faceMaxY[face] = maxY;
                                    this.faceMinZ[face] = minZ;
                                    this.faceMaxZ[face] = maxZ;
                                }
                                // boundSpan keeps the largest X, Y or Z extent of any face. A face
                                // spanning x 0..40, y 0..10 and z 5..25 raises it to 40 unless a
                                // larger span was already seen.
                                if (maxX + -minX > this.boundSpan) {
                                    this.boundSpan = maxX + -minX;
                                }
                                if (~(-minY + maxY) < ~this.boundSpan) {
                                    this.boundSpan = -minY + maxY;
                                }
                                if (maxX > this.boundMaxX) {
                                    this.boundMaxX = maxX;
                                }
                                // Same meaning as maxZ > boundMaxZ; the remaining tests below
                                // compare the same way.
                                if (~this.boundMaxZ > ~maxZ) {
                                    this.boundMaxZ = maxZ;
                                }
                                if (minX < this.boundMinX) {
                                    this.boundMinX = minX;
                                }
                                if (minY < this.boundMinY) {
                                    this.boundMinY = minY;
                                }
                                if (this.boundSpan < maxZ - minZ) {
                                    this.boundSpan = maxZ + -minZ;
                                }
                                if (~minZ > ~this.boundMinZ) {
                                    this.boundMinZ = minZ;
                                }
                                if (~maxY < ~this.boundMaxY) {
                                    this.boundMaxY = maxY;
                                }
                                face++;
                                faceState = 1;
                                continue faces;
                            }
                            vertexState = 0;
                            continue;
                        }
                        int vertex = vertices[v];
                        // The Y test reads: if the vertex y is at least minY, raise maxY when y
                        // exceeds it; otherwise lower minY.
                        if (~minY >= ~this.vertexY[vertex]) {
                            if (~maxY > ~this.vertexY[vertex]) {
                                maxY = this.vertexY[vertex];
                                if (flow != 0) {
                                    minY = this.vertexY[vertex];
                                }
                            }
                        } else {
                            minY = this.vertexY[vertex];
                        }
                        checkX: {
                            if (~minX < ~this.vertexX[vertex]) {
                                minX = this.vertexX[vertex];
                                if (flow == 0) {
                                    break checkX;
                                }
                            }
                            if (this.vertexX[vertex] > maxX) {
                                maxX = this.vertexX[vertex];
                            }
                        }
                        checkZ: {
                            if (this.vertexZ[vertex] < minZ) {
                                minZ = this.vertexZ[vertex];
                                if (flow == 0) {
                                    break checkZ;
                                }
                            }
                            if (this.vertexZ[vertex] > maxZ) {
                                maxZ = this.vertexZ[vertex];
                            }
                        }
                        v++;
                        vertexState = 1;
                    }
                }
                if (this.faceCount <= face) {
                    // applyTransform passes 97, so on that path the method returns without
                    // projecting.
                    if (guard <= 93) {
                        this.project(-17, 120, 16, 24, 54, 0, 65, 56, -47);
                        return;
                    }
                    return;
                }
                faceState = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.E(" + guard + ')');
        }
    }

    /**
     * Rotates every vertex in place by up to three angles, in this order: xy turns x and y, then
     * yz turns y and z, then zx turns z and x. Each step reads table entry angle in the sine role
     * and angle + 256 in the cosine role, and a zero angle skips its step.
     */
    private final void applyRotation(int xyAngle, int yzAngle, int zxAngle, boolean guard) {
        int flow = client.flowFlag;
        try {
            ++rotateCount;
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.vertexCount >= ~index) {
                        // applyTransform passes false. With true, setVertexFlag is called with
                        // check 59, which returns without storing anything.
                        if (guard) {
                            this.setVertexFlag(-32, 59, 13);
                            return;
                        }
                        return;
                    }
                    state = 0;
                } else {
                    if (xyAngle != 0) {
                        int cos = BitMath.sinCosTable[256 + xyAngle];
                        int sin = BitMath.sinCosTable[xyAngle];
                        // Java uses only the low five bits of an int shift count, so every shift
                        // in this method is by 15. Each coordinate-times-table product is scaled
                        // down by 32768.
                        int rotated = sin * this.vertexY[index] - -(this.vertexX[index] * cos) >> 1906837135;
                        this.vertexY[index] = -(sin * this.vertexX[index]) + cos * this.vertexY[index] >> 1252081071;
                        this.vertexX[index] = rotated;
                    }

                    if (~yzAngle != -1) {
                        int sin = BitMath.sinCosTable[yzAngle];
                        int cos = BitMath.sinCosTable[yzAngle - -256];
                        int rotated = -(sin * this.vertexZ[index]) + this.vertexY[index] * cos >> 1447277263;
                        this.vertexZ[index] = this.vertexY[index] * sin + cos * this.vertexZ[index] >> -664913745;
                        this.vertexY[index] = rotated;
                    }

                    if (zxAngle != 0) {
                        int cos = BitMath.sinCosTable[zxAngle - -256];
                        int sin = BitMath.sinCosTable[zxAngle];
                        int rotated = sin * this.vertexZ[index] - -(cos * this.vertexX[index]) >> 1811355023;
                        this.vertexZ[index] = this.vertexZ[index] * cos - this.vertexX[index] * sin >> 181705711;
                        this.vertexX[index] = rotated;
                    }

                    index++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.H(" + xyAngle + ',' + yzAngle + ',' + zxAngle + ',' + guard + ')');
        }
    }

    // Skips line breaks, then decodes three characters into one value.
    private final int readPackedValue(int mask, byte[] data) {
        int flow = client.flowFlag;
        try {
            ++readPackedCount;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    // The test means the byte is neither 10 nor 13; readPos moves past such bytes
                    // one at a time before a value is read.
                    if (~data[this.readPos] != -11 && ~data[this.readPos] != -14) {
                        // The three table lookups get weights 4096, 64 and 1, and 131072 is
                        // subtracted, so results can be negative: lookups of 32, 0 and 0 would
                        // give 0. Only the third byte goes through mask; callers pass 255. Reading
                        // past the end of the array throws, and the catch wraps it.
                        int high = BitMath.base64Decode[0xff & data[this.readPos++]];
                        int value = -131072 + (64 * BitMath.base64Decode[0xff & data[this.readPos++]] + 4096 * high) - -BitMath.base64Decode[data[this.readPos++] & mask];
                        // A decoded 123456 is replaced by unsetValue.
                        if (~value == -123457) {
                            value = this.unsetValue;
                        }
                        return value;
                    }
                    state = 0;
                    continue;
                }
                ++this.readPos;
                state = 1;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.W(" + mask + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Fills this model, which holds only defaults, with all faces of the first count models.
     * allocate sizes the arrays to the summed counts, and each source goes through resetState so
     * its base positions include its pending transform. Each face is then re-added with its
     * vertices deduplicated by position through findOrAddVertex. The sources are changed: their
     * base takes on their transform and their parameters are reset.
     */
    private final void mergeModels(Model3D[] models, int count, boolean keepLinks, byte check) {
        int flow = client.flowFlag;
        try {
            ++mergeCount;
            int totalFaces = 0;
            int totalVertices = 0;
            int index = 0;

            // Both constructors pass -21; any other value returns before allocation and leaves the
            // model without arrays.
            if (check != -21) {
                return;
            }

            for (; index < count; index++) {
                totalFaces += models[index].faceCount;
                totalVertices += models[index].vertexCount;
            }

            // -21 ^ 0x4b6e is -19323, the value for which allocate leaves viewX untouched.
            this.allocate(totalFaces, check ^ 0x4b6e, totalVertices);
            if (keepLinks) {
                // Without keepLinks no link arrays are created, and the link copying below is
                // skipped.
                this.vertexFaceLinks = new int[totalFaces][];
            }

            int modelIndex = 0;
            int modelState = flow != 0 ? 0 : 1;
            models: while (true) {
                if (modelState == 0) {
                    Model3D model = models[modelIndex];
                    model.resetState((byte) 30);
                    // These values are overwritten once per source model, so the last model in the
                    // array decides the view vector, lightDivisor and brightness.
                    this.viewX = model.viewX;
                    this.viewRadius = model.viewRadius;
                    this.viewY = model.viewY;
                    this.lightDivisor = model.lightDivisor;
                    this.viewZ = model.viewZ;
                    this.brightness = model.brightness;
                    int face = 0;
                    int faceState = flow != 0 ? 0 : 1;
                    while (true) {
                        if (faceState != 0) {
                            if (face >= model.faceCount) {
                                modelIndex++;
                                modelState = 1;
                                continue models;
                            }
                            faceState = 0;
                            continue;
                        }
                        int[] newVertices = new int[model.faceVertexCount[face]];
                        int[] oldVertices = model.faceVertices[face];
                        int v = 0;
                        int vertexState = flow != 0 ? 0 : 1;
                        while (true) {
                            if (vertexState != 0) {
                                if (model.faceVertexCount[face] <= v) {
                                    // The face arrays are sized to the summed total, so addFace
                                    // cannot run out of room here.
                                    int newFace = this.addFace(model.faceType[face], -126, newVertices, model.faceColor[face], model.faceVertexCount[face]);
                                    this.faceShade[newFace] = model.faceShade[face];
                                    this.faceLight[newFace] = model.faceLight[face];
                                    this.faceGroup[newFace] = model.faceGroup[face];
                                    links: {
                                        if (keepLinks) {
                                            // With more than one source, each new link array is
                                            // one entry longer and starts with the source model's
                                            // index; links {7} from model 2 become {2, 7}. With a
                                            // single source the links are copied unchanged.
                                            if (~count < -2) {
                                                this.vertexFaceLinks[newFace] = new int[model.vertexFaceLinks[face].length - -1];
                                                this.vertexFaceLinks[newFace][0] = modelIndex;
                                                int link = 0;
                                                int linkState = flow != 0 ? 0 : 1;
                                                while (true) {
                                                    if (linkState != 0) {
                                                        if (model.vertexFaceLinks[face].length <= link) {
                                                            if (flow != 0) {
                                                                break;
                                                            }
                                                            break links;
                                                        }
                                                        linkState = 0;
                                                    } else {
                                                        this.vertexFaceLinks[newFace][link + 1] = model.vertexFaceLinks[face][link];
                                                        link++;
                                                        linkState = 1;
                                                    }
                                                }
                                            }
                                            this.vertexFaceLinks[newFace] = new int[model.vertexFaceLinks[face].length];
                                            int link = 0;
                                            int linkState = flow != 0 ? 0 : 1;
                                            while (true) {
                                                if (linkState != 0) {
                                                    if (link >= model.vertexFaceLinks[face].length) {
                                                        break;
                                                    }
                                                    linkState = 0;
                                                } else {
                                                    this.vertexFaceLinks[newFace][link] = model.vertexFaceLinks[face][link];
                                                    link++;
                                                    linkState = 1;
                                                }
                                            }
                                        }
                                    }
                                    face++;
                                    faceState = 1;
                                    break;
                                }
                                vertexState = 0;
                                continue;
                            }
                            // Positions come from the source's origX/Y/Z, which resetState has
                            // just updated. Equal positions in different sources end up sharing
                            // one vertex.
                            newVertices[v] = this.findOrAddVertex(model.origX[oldVertices[v]],
                                    model.origZ[oldVertices[v]],
                                    model.origY[oldVertices[v]], (byte) 70);
                            v++;
                            vertexState = 1;
                        }
                    }
                }
                if (~count >= ~modelIndex) {
                    this.stateFlag = 1;
                    return;
                }
                modelState = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.T(" + (models != null ? "{...}" : "null") + ',' + count + ',' + keepLinks + ',' + check + ')');
        }
    }

    /**
     * Brings vertexX/Y/Z up to date with the transform parameters. For stateFlag 1, the base is
     * copied, then rotation, scale, shear and offset run in that order, each only when renderMode
     * is high enough, and bounds, normals and shading are recomputed. Because the offset comes
     * last, the translation is never rotated or scaled. stateFlag is cleared first, so a repeat
     * call does nothing until something marks the model again.
     */
    private final void applyTransform(byte guard) {
        int flow = client.flowFlag;
        try {
            ++transformCount;
            transform: {
                // stateFlag 2: the base is copied back with no transform, and normals and shading
                // are not recomputed.
                if (~this.stateFlag == -3) {
                    this.stateFlag = 0;
                    int index = 0;
                    int state = flow != 0 ? 0 : 1;
                    while (true) {
                        if (state != 0) {
                            if (this.vertexCount <= index) {
                                // Inverted bounds so the model is never culled.
                                this.boundMaxZ = 9999999;
                                this.boundMaxY = 9999999;
                                this.boundMaxX = 9999999;
                                this.boundSpan = 9999999;
                                this.boundMinZ = -9999999;
                                this.boundMinY = -9999999;
                                this.boundMinX = -9999999;
                                if (flow != 0) {
                                    break;
                                }
                                break transform;
                            }
                            state = 0;
                        } else {
                            this.vertexX[index] = this.origX[index];
                            this.vertexY[index] = this.origY[index];
                            this.vertexZ[index] = this.origZ[index];
                            index++;
                            state = 1;
                        }
                    }
                }
                if (this.stateFlag == 1) {
                    this.stateFlag = 0;
                    int index = 0;
                    int state = flow != 0 ? 0 : 1;
                    while (true) {
                        if (state != 0) {
                            if (this.vertexCount <= index) {
                                // renderMode 2 or more. The angles go in as angleZ for xy, angleX
                                // for yz and angleY for zx.
                                if (~this.renderMode <= -3) {
                                    this.applyRotation(this.angleZ, this.angleX, this.angleY, false);
                                }
                                if (this.renderMode >= 3) {
                                    this.applyScale(this.scaleY, this.scaleZ, (byte) 126, this.scaleX);
                                }
                                if (this.renderMode >= 4) {
                                    this.applyShear(this.shearYZ, this.shearZX, this.shearXZ, this.shearYX, (byte) -101, this.shearXY, this.shearZY);
                                }
                                if (this.renderMode >= 1) {
                                    this.offsetVertices(this.offsetY, 0, this.offsetZ, this.offsetX);
                                }
                                this.computeBounds((byte) 97);
                                this.computeNormals(false);
                                break;
                            }
                            state = 0;
                        } else {
                            this.vertexX[index] = this.origX[index];
                            this.vertexY[index] = this.origY[index];
                            this.vertexZ[index] = this.origZ[index];
                            index++;
                            state = 1;
                        }
                    }
                }
            }
            if (guard > 47) {
                return;
            }
            this.addVertex(-103, -48, -91, -39);
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.U(" + guard + ')');
        }
    }

    /**
     * Sets lightDivisor to 16 * (64 - diffuseLevel) + 128 and brightness to 256 - ambientLevel *
     * factor. With factor 4 these equal setLight's values: diffuse 48 gives 384, and ambient 20
     * gives 176. Unless projectionOff is set, it stores the view vector and reshades starting from
     * face factor - 4, which is 0 for factor 4. The shading mode of each face is left as it is.
     */
    final void setLighting(int diffuseLevel, int x, int y, int factor, int ambientLevel, int z) {
        try {
            this.lightDivisor = 16 * (-diffuseLevel + 64) - -128;
            ++lightingCount;
            this.brightness = -(ambientLevel * factor) + 256;
            if (this.projectionOff) {
                return;
            }
            this.viewY = y;
            this.viewX = x;
            this.viewZ = z;
            this.viewRadius = (int) Math.sqrt(y * y + x * x + z * z);
            this.computeShading(factor - 4);
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.R(" + diffuseLevel + ',' + x + ',' + y + ',' + factor + ',' + ambientLevel + ',' + z + ')');
        }
    }

    /**
     * Makes a new model from this one alone through the linking merge constructor. Faces, link
     * arrays and base positions are copied and vertices at equal positions are merged, after this
     * model's pending transform has been baked into its own base. A false keepNames clears the
     * shared static spareNames.
     */
    final Model3D copy(boolean keepNames) {
        try {
            ++cloneCount;
            Model3D[] models = new Model3D[1];
            if (!keepNames) {
                spareNames = null;
            }
            models[0] = this;
            Model3D copy = new Model3D(models, 1);
            copy.transparent = this.transparent;
            copy.textureId = this.textureId;
            return copy;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.O(" + keepNames + ')');
        }
    }

    /**
     * Each face normal is the cross product of the edges from the first corner to the second and
     * to the third, so the corner order decides the sign. Every faceLight is reset to -1, and
     * shading is recomputed from face 0 once all normals are done.
     */
    private final void computeNormals(boolean reproject) {
        int flow = client.flowFlag;
        try {
            ++normalCount;
            // This is exactly the case in which allocate creates no normal arrays.
            if (this.projectionOff && this.skipBuffers) {
                return;
            }
            int face = 0;
            int faceState = flow != 0 ? 0 : 1;
            faces: while (true) {
                if (faceState == 0) {
                    int[] vertices = this.faceVertices[face];
                    int x0 = this.vertexX[vertices[0]];
                    int y0 = this.vertexY[vertices[0]];
                    int z0 = this.vertexZ[vertices[0]];
                    int dx1 = this.vertexX[vertices[1]] - x0;
                    int dy1 = -y0 + this.vertexY[vertices[1]];
                    int dz1 = -z0 + this.vertexZ[vertices[1]];
                    int dx2 = this.vertexX[vertices[2]] - x0;
                    int dy2 = -y0 + this.vertexY[vertices[2]];
                    int dz2 = this.vertexZ[vertices[2]] - z0;
                    int nx = -(dy2 * dz1) + dy1 * dz2;
                    int ny = -(dz2 * dx1) + dx2 * dz1;
                    int nz = -(dx2 * dy1) + dx1 * dy2;
                    int state = flow != 0 ? 0 : 1;
                    while (true) {
                        if (state != 0) {
                            // Halving keeps every component within 8192 either way, so the squared
                            // sum stays under 3 * 8192 * 8192, about 2.0e8, and fits an int.
                            // (20000, 0, 0) halves twice to 5000.
                            if (nx <= 8192 && ~ny >= -8193 && nz <= 8192 && nx >= -8192 && ny >= -8192
                                    && nz >= -8192) {
                                int length = (int) (256.0 * Math.sqrt(nz * nz + ny * ny + nx * nx));
                                // length reaches 0 only for a degenerate face, whose normal then
                                // stays (0, 0, 0).
                                if (length <= 0) {
                                    length = 1;
                                }
                                // The result is a unit normal scaled to about 256. n = (0, 0, 100)
                                // gives length 25600 and z = 65536 * 100 / 25600 = 256.
                                this.normalX[face] = nx * 65536 / length;
                                this.normalY[face] = ny * 65536 / length;
                                this.normalZ[face] = 65536 * nz / length;
                                this.faceLight[face] = -1;
                                face++;
                                faceState = 1;
                                continue faces;
                            }
                            state = 0;
                            continue;
                        }
                        // Halve until the normal fits the range used for the length.
                        nz >>= 1;
                        ny >>= 1;
                        nx >>= 1;
                        state = 1;
                    }
                }
                if (~this.faceCount >= ~face) {
                    if (reproject) {
                        this.project(-125, -40, -113, 41, 45, -101, 96, -127, 49);
                    }
                    this.computeShading(0);
                    return;
                }
                faceState = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.S(" + reproject + ')');
        }
    }

    /**
     * Adds to each coordinate a fraction of another. Each factor is in 1/256 units and a zero
     * factor skips its term; the six terms run in order, so later terms see coordinates already
     * changed by earlier ones. xByY 128 with y 100 adds 50 to x. check must be below -7;
     * applyTransform passes -101.
     */
    private final void applyShear(int yByZ, int zByX, int xByZ, int yByX, byte check, int xByY, int zByY) {
        int flow = client.flowFlag;
        try {
            if (check >= -7) {
                return;
            }
            ++shearCount;
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (index >= this.vertexCount) {
                        return;
                    }
                    state = 0;
                } else {
                    if (~xByY != -1) {
                        // Under Java's five-bit masking of shift counts, every shift in this loop
                        // is by 8.
                        this.vertexX[index] += xByY * this.vertexY[index] >> -1677746552;
                    }
                    if (~zByY != -1) {
                        this.vertexZ[index] += zByY * this.vertexY[index] >> 451894952;
                    }
                    if (xByZ != 0) {
                        this.vertexX[index] += xByZ * this.vertexZ[index] >> -1338328728;
                    }
                    if (yByZ != 0) {
                        this.vertexY[index] += this.vertexZ[index] * yByZ >> 1228590600;
                    }
                    if (zByX != 0) {
                        this.vertexZ[index] += this.vertexX[index] * zByX >> 278680040;
                    }
                    if (~yByX != -1) {
                        this.vertexY[index] += yByX * this.vertexX[index] >> 1139704072;
                    }
                    index++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.DA(" + yByZ + ',' + zByX + ',' + xByZ + ',' + yByX + ',' + check + ',' + xByY + ',' + zByY + ')');
        }
    }

    /**
     * Adds the deltas to the angles modulo 256, so 250 + 10 gives 4.
     */
    final void addRotation(int deltaX, int deltaY, boolean skipY, int deltaZ) {
        try {
            this.angleX = 0xff & this.angleX - -deltaX;
            ++rotateAddCount;
            this.angleZ = 0xff & this.angleZ + deltaZ;
            // With skipY, the new X and Z angles are stored, but renderMode and stateFlag are left
            // as they were.
            if (skipY) {
                return;
            }
            this.angleY = 0xff & deltaY + this.angleY;
            this.updateRenderMode(true);
            this.stateFlag = 1;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.N(" + deltaX + ',' + deltaY + ',' + skipY + ',' + deltaZ + ')');
        }
    }

    /**
     * Multiplies each coordinate by its factor over 256; every shift here reduces to 8, so factor
     * 512 turns x 100 into 200.
     */
    private final void applyScale(int yScale, int zScale, byte check, int xScale) {
        int flow = client.flowFlag;
        try {
            // applyTransform passes 126. A check of 124 or less overwrites scaleY with 7, but this
            // call still scales with the yScale argument it was given.
            if (check <= 124) {
                this.scaleY = 7;
            }
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (index >= this.vertexCount) {
                        ++scaleCount;
                        return;
                    }
                    state = 0;
                } else {
                    this.vertexX[index] = xScale * this.vertexX[index] >> 625287816;
                    this.vertexY[index] = yScale * this.vertexY[index] >> -2022875064;
                    this.vertexZ[index] = this.vertexZ[index] * zScale >> -1151210424;
                    index++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.Q(" + yScale + ',' + zScale + ',' + check + ',' + xScale + ')');
        }
    }

    /**
     * Creates every per-vertex and per-face array at the given capacities and resets the counts
     * and transform parameters to identity. It reads skipProjectionArrays, sharedTextures,
     * sharedArrays, skipBuffers and projectionOff, so those flags must be set before it runs. Any
     * earlier contents are dropped.
     */
    private final void allocate(int faceLimit, int check, int vertexLimit) {
        try {
            this.vertexFlags = new byte[vertexLimit];
            if (!this.skipProjectionArrays) {
                this.rotX = new int[vertexLimit];
                this.screenX = new int[vertexLimit];
                this.rotZ = new int[vertexLimit];
                this.rotY = new int[vertexLimit];
                this.screenY = new int[vertexLimit];
            }
            this.faceVertexCount = new int[faceLimit];
            // Every call in this class passes -19323, either directly or as -21 ^ 0x4b6e.
            if (check != -19323) {
                this.viewX = 50;
            }
            this.faceType = new int[faceLimit];
            this.origY = new int[vertexLimit];
            this.faceGroup = new int[faceLimit];
            if (!this.sharedTextures) {
                this.faceFlags = new byte[faceLimit];
                this.faceData = new int[faceLimit];
            }
            this.faceLight = new int[faceLimit];
            this.origX = new int[vertexLimit];
            this.faceColor = new int[faceLimit];
            this.faceVertices = new int[faceLimit][];
            this.origZ = new int[vertexLimit];
            ++allocCount;
            this.vertexShade = new int[vertexLimit];
            this.faceShade = new int[faceLimit];
            if (this.sharedArrays) {
                this.vertexY = this.origY;
                this.vertexZ = this.origZ;
                this.vertexX = this.origX;
                if (client.flowFlag != 0) {
                    this.vertexY = new int[vertexLimit];
                    this.vertexX = new int[vertexLimit];
                    this.vertexZ = new int[vertexLimit];
                }
            } else {
                this.vertexY = new int[vertexLimit];
                this.vertexX = new int[vertexLimit];
                this.vertexZ = new int[vertexLimit];
            }
            this.shearYX = 256;
            this.shearZX = 256;
            this.shearYZ = 256;
            this.shearXZ = 256;
            this.shearZY = 256;
            this.shearXY = 256;
            this.vertexCount = 0;
            this.scaleZ = 256;
            this.scaleY = 256;
            this.scaleX = 256;
            if (!this.skipBuffers) {
                this.faceMaxX = new int[faceLimit];
                this.faceMaxY = new int[faceLimit];
                this.faceMinZ = new int[faceLimit];
                this.faceMinY = new int[faceLimit];
                this.faceMaxZ = new int[faceLimit];
                this.faceMinX = new int[faceLimit];
            }
            this.offsetX = 0;
            this.offsetY = 0;
            this.offsetZ = 0;
            this.maxFaces = faceLimit;
            this.faceCount = 0;
            // Normal arrays are needed unless both projectionOff and skipBuffers are set, which
            // matches computeNormals' early return.
            if (!this.projectionOff || !this.skipBuffers) {
                this.normalZ = new int[faceLimit];
                this.normalY = new int[faceLimit];
                this.normalX = new int[faceLimit];
            }
            this.renderMode = 0;
            this.angleZ = 0;
            this.angleY = 0;
            this.angleX = 0;
            this.maxVertices = vertexLimit;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.P(" + faceLimit + ',' + check + ',' + vertexLimit + ')');
        }
    }

    /**
     * Appends a face and returns its index, or returns -1 with no change once maxFaces faces
     * exist. The vertices array is stored as given, and its entries are not checked against
     * vertexCount.
     */
    final int addFace(int type, int check, int[] vertices, int color, int count) {
        try {
            ++addFaceCount;
            if (this.faceCount >= this.maxFaces) {
                return -1;
            }
            this.faceVertexCount[this.faceCount] = count;
            this.faceVertices[this.faceCount] = vertices;
            this.faceType[this.faceCount] = type;
            this.faceColor[this.faceCount] = color;
            this.stateFlag = 1;
            // A check from -43 to 81 makes (19 - check) / 63 zero and throws ArithmeticException,
            // which the catch wraps. The calls in this class pass -126, -79 and 122.
            int checkValue = -49 % ((19 - check) / 63);
            return this.faceCount++;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.F(" + type + ',' + check + ',' + (vertices != null ? "{...}" : "null") + ',' + color + ',' + count + ')');
        }
    }

    /**
     * Appends a base vertex without looking for an equal one and returns its index, or -1 when
     * full. With any check other than 1, it runs applyTransform after storing x and y and before
     * storing z.
     */
    final int addVertex(int x, int z, int y, int check) {
        try {
            ++addVertexCount;
            if (~this.vertexCount <= ~this.maxVertices) {
                return -1;
            }
            this.origX[this.vertexCount] = x;
            this.origY[this.vertexCount] = y;
            if (check != 1) {
                this.applyTransform((byte) -107);
            }
            this.origZ[this.vertexCount] = z;
            return this.vertexCount++;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.B(" + x + ',' + z + ',' + y + ',' + check + ')');
        }
    }

    /**
     * Sets faceCount to the given value and empties the vertex list without clearing any arrays,
     * so slots past the new counts are overwritten by later additions.
     */
    final void resetCounts(int faces) {
        try {
            this.faceCount = faces;
            this.vertexCount = 0;
            ++resetCount;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.J(" + faces + ')');
        }
    }

    /**
     * Brings the transform up to date and tests the model bounds against the shared clip limits.
     * When they overlap, it sets inView and stores camera-space and screen coordinates for every
     * vertex; otherwise it only clears inView. Each vertex is moved by minus the camera position,
     * then turned by roll in x-y, yaw in x-z and pitch in y-z, with each turn skipped for a zero
     * angle.
     */
    final void project(int rollAngle, int cameraY, int check, int yawAngle, int nearZ, int shift, int cameraZ, int cameraX, int pitchAngle) {
        int flow = client.flowFlag;
        try {
            ++projectCount;
            this.applyTransform((byte) 107);
            // The test passes when boundMinZ <= ClipPlanes.farZ, boundMaxZ >= ClipPlanes.nearZ,
            // boundMinX <= ClipRight.maxX, boundMaxX >= ClipLeft.minX, boundMinY <= clipLimit and
            // boundMaxY >= ClipTop.minY.
            if (~this.boundMinZ >= ~ClipPlanes.farZ && ~this.boundMaxZ <= ~ClipPlanes.nearZ && this.boundMinX <= ClipRight.maxX
                    && ~this.boundMaxX <= ~ClipLeft.minX && ~clipLimit <= ~this.boundMinY && ~ClipTop.minY >= ~this.boundMaxY) {
                this.inView = true;
                int rollSin = 0;
                int rollCos = 0;
                int pitchSin = 0;
                int pitchCos = 0;
                int yawSin = 0;
                if (rollAngle != 0) {
                    // sinTable is read at angle and at angle + 1024, the latter in the cosine
                    // role.
                    rollCos = BitMath.sinTable[rollAngle - -1024];
                    rollSin = BitMath.sinTable[rollAngle];
                }
                int yawCos = 0;
                if (~pitchAngle != -1) {
                    pitchSin = BitMath.sinTable[pitchAngle];
                    pitchCos = BitMath.sinTable[1024 + pitchAngle];
                }
                // Any check other than 3 runs resetState here, after the bounds test and before
                // the vertex loop.
                if (check != 3) {
                    this.resetState((byte) -111);
                }
                if (yawAngle != 0) {
                    yawSin = BitMath.sinTable[yawAngle];
                    yawCos = BitMath.sinTable[1024 + yawAngle];
                }
                int index = 0;
                int state = flow != 0 ? 0 : 1;
                while (true) {
                    if (state != 0) {
                        if (this.vertexCount <= index) {
                            return;
                        }
                        state = 0;
                    } else {
                        int x = -cameraX + this.vertexX[index];
                        int y = this.vertexY[index] - cameraY;
                        if (~rollAngle != -1) {
                            // Under Java's five-bit masking of shift counts, every shift in this
                            // loop is by 15.
                            int rotated = y * rollSin + x * rollCos >> 1693440079;
                            y = y * rollCos - x * rollSin >> -1503849425;
                            x = rotated;
                        }
                        int z = -cameraZ + this.vertexZ[index];
                        if (~yawAngle != -1) {
                            int rotated = yawSin * z + x * yawCos >> -1501653841;
                            z = -(yawSin * x) + z * yawCos >> -665207089;
                            x = rotated;
                        }
                        if (pitchAngle != 0) {
                            int rotated = -(z * pitchSin) + y * pitchCos >> -143156145;
                            z = z * pitchCos + y * pitchSin >> 535234863;
                            y = rotated;
                        }
                        // Only points at or beyond nearZ are divided by depth; nearer points get x
                        // << shift undivided. x 100 with shift 9 gives 100 at z 512 and 200 at z
                        // 256.
                        if (z < nearZ) {
                            this.screenX[index] = x << shift;
                            if (flow != 0) {
                                this.screenX[index] = (x << shift) / z;
                            }
                        } else {
                            this.screenX[index] = (x << shift) / z;
                        }
                        if (~z <= ~nearZ) {
                            this.screenY[index] = (y << shift) / z;
                            if (flow != 0) {
                                this.screenY[index] = y << shift;
                            }
                        } else {
                            this.screenY[index] = y << shift;
                        }
                        this.rotX[index] = x;
                        this.rotY[index] = y;
                        this.rotZ[index] = z;
                        index++;
                        state = 1;
                    }
                }
            }
            this.inView = false;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.A(" + rollAngle + ',' + cameraY + ',' + check + ',' + yawAngle + ',' + nearZ + ',' + shift + ',' + cameraZ + ',' + cameraX + ',' + pitchAngle + ')');
        }
    }

    /**
     * Searches the base vertices in order and returns the first one with exactly these
     * coordinates, or else appends a new one. It returns -1 only when there is no match and the
     * model is full. Building n vertices this way costs about n*n/2 comparisons.
     */
    final int findOrAddVertex(int x, int z, int y, byte check) {
        int flow = client.flowFlag;
        try {
            ++findVertexCount;
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.vertexCount >= ~index) {
                        if (this.vertexCount >= this.maxVertices) {
                            return -1;
                        }
                        // Every call in this class passes 70.
                        if (check != 70) {
                            this.setViewPosition(-20, -112, (byte) 59, -81);
                        }
                        this.origX[this.vertexCount] = x;
                        this.origY[this.vertexCount] = y;
                        this.origZ[this.vertexCount] = z;
                        return this.vertexCount++;
                    }
                    state = 0;
                    continue;
                }
                if (~x == ~this.origX[index] && ~y == ~this.origY[index] && ~z == ~this.origZ[index]) {
                    return index;
                }
                index++;
                state = 1;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.K(" + x + ',' + z + ',' + y + ',' + check + ')');
        }
    }

    /**
     * Stores value as a byte at index only when check is -34 or less; any other check returns
     * without storing.
     */
    final void setVertexFlag(int value, int check, int index) {
        try {
            if (check >= -33) {
                return;
            }
            ++vertexFlagCount;
            this.vertexFlags[index] = (byte) value;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.C(" + value + ',' + check + ',' + index + ')');
        }
    }

    /**
     * Sets renderMode to the highest transform kind in use: 4 if any shear differs from 256, else
     * 3 if any scale differs from 256, else 2 if any angle is nonzero, else 1 if any offset is
     * nonzero, else 0. applyTransform runs every step at or below the mode, so a mode-3 model
     * still goes through rotation and offset, and zero values there change nothing.
     */
    private final void updateRenderMode(boolean check) {
        try {
            // Every call in this class passes true.
            if (!check) {
                this.addVertex(78, 99, -53, 30);
            }
            ++updateRenderModeCount;
            if (this.shearXY == 256 && ~this.shearZY == -257 && this.shearXZ == 256 && ~this.shearYZ == -257 && ~this.shearZX == -257 && this.shearYX == 256) {
                if (this.scaleX == 256 && this.scaleY == 256 && this.scaleZ == 256) {
                    if (this.angleX == 0 && ~this.angleY == -1 && this.angleZ == 0) {
                        if (this.offsetZ == 0 && this.offsetY == 0 && this.offsetX == 0) {
                            this.renderMode = 0;
                            return;
                        }
                        this.renderMode = 1;
                        return;
                    }
                    this.renderMode = 2;
                    return;
                }
                this.renderMode = 3;
                return;
            }
            this.renderMode = 4;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.BA(" + check + ')');
        }
    }

    /**
     * Replaces screenX with a zeroed array of vertexCount entries. Only when check is -107 or less
     * does it replace rotX/Y/Z and screenY too. split passes -116, so its pieces get all five
     * arrays sized to their final vertex count.
     */
    private final void reallocProjection(byte check) {
        try {
            this.screenX = new int[this.vertexCount];
            if (check >= -106) {
                return;
            }
            this.rotZ = new int[this.vertexCount];
            this.screenY = new int[this.vertexCount];
            ++reallocCount;
            this.rotY = new int[this.vertexCount];
            this.rotX = new int[this.vertexCount];
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.CA(" + check + ')');
        }
    }

    /**
     * Adds to the translation and then sets stateFlag to the state argument rather than to 1. A
     * state of 2 makes the next applyTransform copy the base back untransformed with wide bounds,
     * and 0 leaves vertexX/Y/Z as they were.
     */
    final void addOffset(int zDelta, int state, int xDelta, int yDelta) {
        try {
            this.offsetY += yDelta;
            this.offsetZ += zDelta;
            ++addOffsetCount;
            this.offsetX += xDelta;
            this.updateRenderMode(true);
            this.stateFlag = state;
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.EA(" + zDelta + ',' + state + ',' + xDelta + ',' + yDelta + ')');
        }
    }

    /**
     * Recomputes shading from normalX/Y/Z and the view vector. divisor is lightDivisor *
     * viewRadius >> 8: the defaults 512 and 256 give 512, so a normal (0, 0, 256) seen along (0,
     * 0, 256) shades 65536 / 512 = 128. A divisor of 0 throws ArithmeticException, which the catch
     * wraps.
     */
    private final void computeShading(int startFace) {
        int flow = client.flowFlag;
        try {
            ++shadeCount;
            if (this.projectionOff) {
                return;
            }
            int divisor = this.lightDivisor * this.viewRadius >> 1108079688;
            int face = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~face <= ~this.faceCount) {
                        break;
                    }
                    state = 0;
                } else {
                    // A face whose faceShade is not unsetValue gets a flat shade: the dot
                    // product of its normal with the view vector divided by divisor. Faces marked
                    // unsetValue are shaded per vertex below.
                    if (~this.unsetValue != ~this.faceShade[face]) {
                        this.faceShade[face] = (this.viewX * this.normalX[face] - (-(this.viewY * this.normalY[face]) + -(this.viewZ * this.normalZ[face]))) / divisor;
                    }
                    face++;
                    state = 1;
                }
            }
            // Fresh arrays sized to vertexCount are made on every call.
            int[] sumX = new int[this.vertexCount];
            int[] sumY = new int[this.vertexCount];
            int[] sumZ = new int[this.vertexCount];
            int[] counts = new int[this.vertexCount];
            int vertex = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.vertexCount >= ~vertex) {
                        break;
                    }
                    state = 0;
                } else {
                    sumX[vertex] = 0;
                    sumY[vertex] = 0;
                    sumZ[vertex] = 0;
                    counts[vertex] = 0;
                    vertex++;
                    state = 1;
                }
            }
            // Faces without a fixed shade add their normal to each of their vertices.
            face = startFace;
            // startFace limits only this accumulation; the flat shades above always cover every
            // face.
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (face >= this.faceCount) {
                        break;
                    }
                    state = 0;
                } else {
                    if (this.unsetValue == this.faceShade[face]) {
                        int v = 0;
                        int innerState = flow != 0 ? 0 : 1;
                        while (true) {
                            if (innerState != 0) {
                                if (~v <= ~this.faceVertexCount[face]) {
                                    break;
                                }
                                innerState = 0;
                            } else {
                                int target = this.faceVertices[face][v];
                                sumX[target] += this.normalX[face];
                                sumY[target] += this.normalY[face];
                                sumZ[target] += this.normalZ[face];
                                counts[target]++;
                                v++;
                                innerState = 1;
                            }
                        }
                    }
                    face++;
                    state = 1;
                }
            }
            vertex = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.vertexCount >= ~vertex) {
                        return;
                    }
                    state = 0;
                } else {
                    if (counts[vertex] > 0) {
                        // A vertex shade is the averaged normal dotted with the view vector, over
                        // divisor. Two faces with z normals 256 and 0, view (0, 0, 256) and
                        // divisor 512 give 65536 / 1024 = 64. Vertices with no contributing face
                        // keep their previous shade.
                        this.vertexShade[vertex] = (this.viewZ * sumZ[vertex] + this.viewX * sumX[vertex] - -(sumY[vertex] * this.viewY))
                                / (counts[vertex] * divisor);
                    }
                    vertex++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.AA(" + startFace + ')');
        }
    }

    /**
     * Partitions the faces into pieceCount new models by the grid cell of each face's average X
     * and Z, after resetState bakes the current transform into the base. The first pass counts
     * vertex slots and faces per cell to size each piece, and the second copies faces across with
     * copyFaceTo.
     */
    final Model3D[] split(byte check, int columns, int rows, int cellDepth, int cellWidth, boolean sharedTextures, int pieceCount, int vertexLimit, int reserved) {
        int flow = client.flowFlag;
        try {
            this.resetState((byte) 30);
            ++splitCount;
            int[] pieceVertices = new int[pieceCount];
            int[] pieceFaces = new int[pieceCount];
            int piece = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~pieceCount >= ~piece) {
                        break;
                    }
                    state = 0;
                    continue;
                }
                pieceVertices[piece] = 0;
                pieceFaces[piece] = 0;
                piece++;
                state = 1;
            }
            // Count the vertices and faces that fall into each grid cell.
            int face = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~face <= ~this.faceCount) {
                        break;
                    }
                    state = 0;
                    continue;
                }
                int sumX = 0;
                int sumZ = 0;
                int count = this.faceVertexCount[face];
                int[] vertices = this.faceVertices[face];
                int v = 0;
                int innerState = flow != 0 ? 0 : 1;
                while (true) {
                    if (innerState != 0) {
                        if (count <= v) {
                            // The cell is avgX / cellWidth + columns * (avgZ / cellDepth),
                            // computed by integer division of the sums. Three corners summing x
                            // 900 and z 600, with cell sizes 100 and 4 columns, give 3 + 4 * 2 =
                            // 11. The result must lie in 0..pieceCount-1, otherwise the array
                            // access throws and the catch wraps it.
                            int target = columns * (sumZ / (count * cellDepth)) + sumX / (cellWidth * count);
                            // Every face corner is counted, so a vertex shared by faces counts
                            // once per face, and the total can exceed the piece's number of
                            // distinct vertices.
                            pieceVertices[target] += count;
                            pieceFaces[target]++;
                            face++;
                            state = 1;
                            break;
                        }
                        innerState = 0;
                        continue;
                    }
                    sumZ += this.origZ[vertices[v]];
                    sumX += this.origX[vertices[v]];
                    v++;
                    innerState = 1;
                }
            }
            Model3D[] pieces = new Model3D[pieceCount];
            piece = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~piece <= ~pieceCount) {
                        break;
                    }
                    state = 0;
                    continue;
                }
                // A cap below the piece's number of distinct vertices makes findOrAddVertex return
                // -1 in copyFaceTo, and indexing with -1 then throws.
                if (vertexLimit < pieceVertices[piece]) {
                    pieceVertices[piece] = vertexLimit;
                }
                // Pieces share their base and working arrays, skip the bounds buffers and
                // projection arrays and have projection off; this model's lighting parameters are
                // copied into them.
                pieces[piece] = new Model3D(pieceVertices[piece], pieceFaces[piece], true, true, true, sharedTextures, true);
                pieces[piece].lightDivisor = this.lightDivisor;
                pieces[piece].brightness = this.brightness;
                piece++;
                state = 1;
            }
            face = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~this.faceCount >= ~face) {
                        break;
                    }
                    state = 0;
                    continue;
                }
                int sumX = 0;
                int sumZ = 0;
                int count = this.faceVertexCount[face];
                int[] vertices = this.faceVertices[face];
                int v = 0;
                int innerState = flow != 0 ? 0 : 1;
                while (true) {
                    if (innerState != 0) {
                        if (count <= v) {
                            // Same cell formula as the counting pass, so each face lands in the
                            // piece sized for it.
                            this.copyFaceTo(face, vertices, count, (byte) 103,
                                    pieces[sumX / (count * cellWidth) + columns * (sumZ / (cellDepth * count))]);
                            face++;
                            state = 1;
                            break;
                        }
                        innerState = 0;
                        continue;
                    }
                    sumX += this.origX[vertices[v]];
                    sumZ += this.origZ[vertices[v]];
                    v++;
                    innerState = 1;
                }
            }
            // A check above -43 returns null once the pieces are filled, and they are then never
            // given projection arrays.
            if (check > -43) {
                return null;
            }
            piece = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~piece <= ~pieceCount) {
                        return pieces;
                    }
                    state = 0;
                    continue;
                }
                pieces[piece].reallocProjection((byte) -116);
                piece++;
                state = 1;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.I(" + check + ',' + columns + ',' + rows + ',' + cellDepth + ',' + cellWidth + ',' + sharedTextures + ',' + pieceCount + ',' + vertexLimit + ',' + reserved + ')');
        }
    }

    /**
     * Makes the current transformed shape the new base. applyTransform updates vertexX/Y/Z, those
     * values are copied into origX/Y/Z, and all offsets, angles, scales and shears return to
     * identity with renderMode 0. stateFlag stays 0, which holds because the working positions
     * already equal the new base.
     */
    private final void resetState(byte check) {
        int flow = client.flowFlag;
        try {
            if (check != 30) {
                this.copyFrom(-83, null);
            }
            this.applyTransform((byte) 99);
            ++resetStateCount;
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (index >= this.vertexCount) {
                        this.offsetX = 0;
                        this.offsetY = 0;
                        this.offsetZ = 0;
                        this.angleZ = 0;
                        this.angleY = 0;
                        this.angleX = 0;
                        this.scaleZ = 256;
                        this.scaleY = 256;
                        this.scaleX = 256;
                        this.shearYX = 256;
                        this.shearZX = 256;
                        this.shearYZ = 256;
                        this.shearXZ = 256;
                        this.shearZY = 256;
                        this.shearXY = 256;
                        this.renderMode = 0;
                        return;
                    }
                    state = 0;
                } else {
                    this.origX[index] = this.vertexX[index];
                    this.origY[index] = this.vertexY[index];
                    this.origZ[index] = this.vertexZ[index];
                    index++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.IA(" + check + ')');
        }
    }

    /**
     * Copies one face into target. Each corner is looked up or added there by its base position in
     * this model, carrying its vertexShade and vertexFlags; the face is then appended with its
     * type, color, shade, light and group. target must have room for the face and its corners.
     */
    private final void copyFaceTo(int face, int[] vertices, int count, byte check, Model3D target) {
        int flow = client.flowFlag;
        try {
            ++copyFaceCount;
            int[] newVertices = new int[count];
            int v = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~count >= ~v) {
                        // split passes 103, so this branch is not taken there.
                        if (check <= 102) {
                            this.addOffset(-65, 25, 34, -39);
                        }
                        int newFace = target.addFace(this.faceType[face], -79, newVertices, this.faceColor[face], count);
                        if (!target.sharedTextures && !this.sharedTextures) {
                            target.faceData[newFace] = this.faceData[face];
                        }
                        target.faceShade[newFace] = this.faceShade[face];
                        target.faceLight[newFace] = this.faceLight[face];
                        target.faceGroup[newFace] = this.faceGroup[face];
                        return;
                    }
                    state = 0;
                } else {
                    int newVertex = newVertices[v] = target.findOrAddVertex(this.origX[vertices[v]], this.origZ[vertices[v]], this.origY[vertices[v]], (byte) 70);
                    target.vertexShade[newVertex] = this.vertexShade[vertices[v]];
                    target.vertexFlags[newVertex] = this.vertexFlags[vertices[v]];
                    v++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.GA(" + face + ',' + (vertices != null ? "{...}" : "null") + ',' + count + ',' + check + ',' + (target != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Resets the shading mode of every face. With flatShading true each face gets unsetValue and
     * so is shaded per vertex from averaged normals; with false each gets 0 and so a flat shade
     * from its own normal. The view vector is then stored and all shading recomputed. With
     * projectionOff, only brightness and lightDivisor change.
     */
    final void setLight(int x, int y, boolean flatShading, int z, int diffuseLevel, int ambientLevel, int check) {
        int flow = client.flowFlag;
        try {
            // ambient 10 gives 216. diffuse 32 gives lightDivisor 640.
            this.brightness = 256 + -(4 * ambientLevel);
            this.lightDivisor = 1152 + -(diffuseLevel * 16);
            ++lightCount;
            if (this.projectionOff) {
                return;
            }
            // A check from -94 to 24 makes (-35 - check) / 60 zero and throws ArithmeticException,
            // which the catch wraps.
            int checkValue = -47 / ((-35 - check) / 60);
            int face = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (this.faceCount <= face) {
                        this.viewX = x;
                        this.viewZ = z;
                        this.viewY = y;
                        this.viewRadius = (int) Math.sqrt(y * y + (x * x + z * z));
                        this.computeShading(0);
                        return;
                    }
                    state = 0;
                } else {
                    if (flatShading) {
                        this.faceShade[face] = this.unsetValue;
                        if (flow != 0) {
                            this.faceShade[face] = 0;
                        }
                    } else {
                        this.faceShade[face] = 0;
                    }
                    face++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.M(" + x + ',' + y + ',' + flatShading + ',' + z + ',' + diffuseLevel + ',' + ambientLevel + ',' + check + ')');
        }
    }

    /**
     * Creates an empty model with room for vertexLimit vertices and faceLimit faces and default
     * lighting, and with every flag false so all arrays are allocated. Each face's link array is
     * prepared holding its own index, so face 3 gets {3}.
     */
    Model3D(int vertexLimit, int faceLimit) {
        int flow = client.flowFlag;
        this.boundSpan = 12345678;
        // unsetValue marks per-vertex shading in faceShade. The loaders also use it for unset
        // types and colors.
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            this.allocate(faceLimit, -19323, vertexLimit);
            this.vertexFaceLinks = new int[faceLimit][1];
            int face = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (face >= faceLimit) {
                        return;
                    }
                    state = 0;
                } else {
                    this.vertexFaceLinks[face][0] = face;
                    face++;
                    state = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + vertexLimit + ',' + faceLimit + ')');
        }
    }

    /**
     * Creates the same empty model as the two-argument form but without link arrays. The five
     * flags are set before allocate because allocate reads them.
     */
    Model3D(int vertexLimit, int faceLimit, boolean sharedArrays, boolean skipBuffers, boolean projectionOff, boolean sharedTextures, boolean skipProjectionArrays) {
        this.boundSpan = 12345678;
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            this.skipProjectionArrays = skipProjectionArrays;
            this.sharedArrays = sharedArrays;
            this.sharedTextures = sharedTextures;
            this.skipBuffers = skipBuffers;
            this.projectionOff = projectionOff;
            this.allocate(faceLimit, -19323, vertexLimit);
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + vertexLimit + ',' + faceLimit + ',' + sharedArrays + ',' + skipBuffers + ',' + projectionOff + ',' + sharedTextures + ',' + skipProjectionArrays + ')');
        }
    }

    /**
     * Reads a binary model at offset: 16-bit vertex and face counts, then all X, all Y and all Z
     * as 16-bit values, one count byte per face, 16-bit types, 16-bit colors, one shading byte per
     * face, and finally each face's vertex indices. With 4 vertices and 2 faces, X starts at
     * offset+4, Y at +12, Z at +20, counts at +28, types at +30, colors at +34, shading at +38 and
     * indices at +40.
     */
    Model3D(byte[] data, int offset, boolean compressed) {
        int flow = client.flowFlag;
        this.boundSpan = 12345678;
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            int vertexTotal = ByteReader.readUnsignedShort(data, offset, 12795);
            offset += 2;
            int faceTotal = ByteReader.readUnsignedShort(data, offset, 12795);
            this.allocate(faceTotal, -19323, vertexTotal);
            offset += 2;
            // Every face gets a one-entry link array holding 0.
            this.vertexFaceLinks = new int[faceTotal][1];
            int index = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~index <= ~vertexTotal) {
                        break;
                    }
                    state = 0;
                } else {
                    this.origX[index] = NodeList.readShort(data, offset, false);
                    offset += 2;
                    index++;
                    state = 1;
                }
            }
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (vertexTotal <= index) {
                        break;
                    }
                    state = 0;
                } else {
                    this.origY[index] = NodeList.readShort(data, offset, false);
                    offset += 2;
                    index++;
                    state = 1;
                }
            }
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~vertexTotal >= ~index) {
                        break;
                    }
                    state = 0;
                } else {
                    this.origZ[index] = NodeList.readShort(data, offset, false);
                    offset += 2;
                    index++;
                    state = 1;
                }
            }
            this.vertexCount = vertexTotal;
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (faceTotal <= index) {
                        break;
                    }
                    state = 0;
                } else {
                    this.faceVertexCount[index] = BitMath.bitAnd(255, data[offset++]);
                    index++;
                    state = 1;
                }
            }
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (~faceTotal >= ~index) {
                        break;
                    }
                    state = 0;
                } else {
                    this.faceType[index] = NodeList.readShort(data, offset, false);
                    offset += 2;
                    // The test means a stored 32767.
                    if (~this.faceType[index] == -32768) {
                        this.faceType[index] = this.unsetValue;
                    }
                    index++;
                    state = 1;
                }
            }
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (index >= faceTotal) {
                        break;
                    }
                    state = 0;
                } else {
                    this.faceColor[index] = NodeList.readShort(data, offset, false);
                    if (this.faceColor[index] == 32767) {
                        this.faceColor[index] = this.unsetValue;
                    }
                    offset += 2;
                    index++;
                    state = 1;
                }
            }
            index = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (index >= faceTotal) {
                        break;
                    }
                    state = 0;
                } else {
                    // Shading byte 0 gives a flat per-face shade; any other value marks the face
                    // for per-vertex shading.
                    if ((data[offset++] & 0xff) == 0) {
                        this.faceShade[index] = 0;
                        if (flow != 0) {
                            this.faceShade[index] = this.unsetValue;
                        }
                    } else {
                        this.faceShade[index] = this.unsetValue;
                    }
                    index++;
                    state = 1;
                }
            }
            int face = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state == 0) {
                    this.faceVertices[face] = new int[this.faceVertexCount[face]];
                    int v = 0;
                    int innerState = flow != 0 ? 0 : 1;
                    while (true) {
                        if (innerState != 0) {
                            if (~v <= ~this.faceVertexCount[face]) {
                                break;
                            }
                            innerState = 0;
                            continue;
                        }
                        // Models with 256 or more vertices store indices in two bytes.
                        if (vertexTotal >= 256) {
                            this.faceVertices[face][v] = ByteReader.readUnsignedShort(data, offset, 12795);
                            offset += 2;
                            if (flow != 0) {
                                this.faceVertices[face][v] = BitMath.bitAnd(255, data[offset++]);
                            }
                        } else {
                            this.faceVertices[face][v] = BitMath.bitAnd(255, data[offset++]);
                        }
                        v++;
                        innerState = 1;
                    }
                    face++;
                    state = 1;
                    continue;
                }
                if (~face <= ~faceTotal) {
                    // The counts become the stored totals directly; unlike the text loader, this
                    // one does not deduplicate positions.
                    this.faceCount = faceTotal;
                    this.stateFlag = 1;
                    return;
                }
                state = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + (data != null ? "{...}" : "null") + ',' + offset + ',' + compressed + ')');
        }
    }

    /**
     * Loads a text-packed model named by name. A three-character header gives the body length, the
     * body is read in full, and then counts, vertex coordinates and face records are decoded with
     * readPackedValue.
     */
    Model3D(String name) {
        int flow = client.flowFlag;
        this.boundSpan = 12345678;
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            byte[] body;
            try (InputStream stream = NodeList.openStream((byte) 97, name)) {
                DataInputStream input = new DataInputStream(stream);
                byte[] header = new byte[3];
                int read = 0;
                this.readPos = 0;
                int state = flow != 0 ? 0 : 1;
                while (true) {
                    if (state != 0) {
                        if (~read <= -4) {
                            break;
                        }
                        state = 0;
                    } else {
                        // read can return fewer bytes than asked, so this loop repeats until all
                        // three header bytes are in. A file that ends first is a failed read.
                        int count = input.read(header, read, 3 + -read);
                        if (count < 0) {
                            throw new EOFException();
                        }
                        read += count;
                        state = 1;
                    }
                }
                // The whole header decodes to a single value, the body length in bytes.
                int length = this.readPackedValue(255, header);
                body = new byte[length];
                this.readPos = 0;
                int position = 0;
                state = flow != 0 ? 0 : 1;
                while (true) {
                    if (state != 0) {
                        if (position >= length) {
                            break;
                        }
                        state = 0;
                    } else {
                        int count = input.read(body, position, -position + length);
                        if (count < 0) {
                            throw new EOFException();
                        }
                        position += count;
                        state = 1;
                    }
                }
                input.close();
            } catch (IOException e) {
                // Any IOException, including a file that ends early, leaves zero counts and
                // returns before allocate, so the model has no arrays.
                this.vertexCount = 0;
                this.faceCount = 0;
                return;
            }
            // The body starts with the vertex and face totals, followed by x, y and z for each
            // vertex.
            int vertexTotal = this.readPackedValue(255, body);
            int faceTotal = this.readPackedValue(255, body);
            this.allocate(faceTotal, -19323, vertexTotal);
            this.vertexFaceLinks = new int[faceTotal][];
            int vertex = 0;
            int state = flow != 0 ? 0 : 1;
            while (true) {
                if (state != 0) {
                    if (vertex >= vertexTotal) {
                        break;
                    }
                    state = 0;
                } else {
                    int x = this.readPackedValue(255, body);
                    int y = this.readPackedValue(255, body);
                    // The arguments go in as x, z, y. A position equal to an earlier vertex reuses
                    // that vertex's index instead of adding a new one.
                    this.findOrAddVertex(x, this.readPackedValue(255, body), y, (byte) 70);
                    vertex++;
                    state = 1;
                }
            }
            int face = 0;
            state = flow != 0 ? 0 : 1;
            while (true) {
                if (state == 0) {
                    // Each face record is: vertex count, type, color, link count, lightDivisor,
                    // brightness, shading flag, then the vertex indices, then the links.
                    int count = this.readPackedValue(255, body);
                    int type = this.readPackedValue(255, body);
                    int color = this.readPackedValue(255, body);
                    int linkCount = this.readPackedValue(255, body);
                    // Each face record overwrites lightDivisor and brightness, so the last face's
                    // values hold for the model.
                    this.lightDivisor = this.readPackedValue(255, body);
                    this.brightness = this.readPackedValue(255, body);
                    int shading = this.readPackedValue(255, body);
                    int[] vertices = new int[count];
                    int v = 0;
                    int innerState = flow != 0 ? 0 : 1;
                    while (true) {
                        if (innerState != 0) {
                            if (~v <= ~count) {
                                break;
                            }
                            innerState = 0;
                            continue;
                        }
                        vertices[v] = this.readPackedValue(255, body);
                        v++;
                        innerState = 1;
                    }
                    int[] links = new int[linkCount];
                    int link = 0;
                    innerState = flow != 0 ? 0 : 1;
                    while (true) {
                        if (innerState != 0) {
                            if (~linkCount >= ~link) {
                                break;
                            }
                            innerState = 0;
                            continue;
                        }
                        links[link] = this.readPackedValue(255, body);
                        link++;
                        innerState = 1;
                    }
                    int newFace = this.addFace(type, 122, vertices, color, count);
                    // newFace equals face here, because faces are added in order into arrays sized
                    // to faceTotal.
                    this.vertexFaceLinks[face] = links;
                    // shading 0 gives a flat per-face shade; any other value gives per-vertex
                    // shading.
                    if (~shading == -1) {
                        this.faceShade[newFace] = 0;
                        if (flow != 0) {
                            this.faceShade[newFace] = this.unsetValue;
                        }
                    } else {
                        this.faceShade[newFace] = this.unsetValue;
                    }
                    face++;
                    state = 1;
                    continue;
                }
                if (~face <= ~faceTotal) {
                    this.stateFlag = 1;
                    return;
                }
                state = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + (name != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Builds a model by merging the first count models without link arrays. The flags are set
     * before mergeModels because its allocate reads them.
     */
    private Model3D(Model3D[] models, int count, boolean sharedArrays, boolean skipBuffers, boolean projectionOff, boolean sharedTextures) {
        this.boundSpan = 12345678;
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            this.sharedArrays = sharedArrays;
            this.sharedTextures = sharedTextures;
            this.skipBuffers = skipBuffers;
            this.projectionOff = projectionOff;
            this.mergeModels(models, count, false, (byte) -21);
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + (models != null ? "{...}" : "null") + ',' + count + ',' + sharedArrays + ',' + skipBuffers + ',' + projectionOff + ',' + sharedTextures + ')');
        }
    }

    /**
     * Merges the first count models with their link arrays kept, using default flags.
     */
    private Model3D(Model3D[] models, int count) {
        this.boundSpan = 12345678;
        this.unsetValue = 12345678;
        this.skipProjectionArrays = false;
        this.viewX = 155;
        this.viewRadius = 256;
        this.viewY = 95;
        this.skipBuffers = false;
        this.textureId = 0;
        this.brightness = 32;
        this.stateFlag = 1;
        this.inView = true;
        this.transparent = false;
        this.sharedArrays = false;
        this.enabled = false;
        this.projectionOff = false;
        this.sharedTextures = false;
        this.viewZ = 180;
        this.key = -1;
        this.lightDivisor = 512;
        try {
            this.mergeModels(models, count, true, (byte) -21);
        } catch (RuntimeException e) {
            throw ErrorHandler.wrap(e, "ia.<init>(" + (models != null ? "{...}" : "null") + ',' + count + ')');
        }
    }
}
