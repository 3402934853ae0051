/*
 * Property tests for three rounds, BitsliceTransformer, BlockMixer and BlockTransformer, each
 * applied to an instance of b whose public non-static int fields are set and read through
 * reflection. One test packs two random states into one to show that the low 16 and high 16 bits
 * of every field are computed without affecting each other. The other shows that a round is
 * repeatable, changes at least one field and leaves H as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.internal.b;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class TransformsTest {

    /**
     * Static fields are left out because they are not part of a single instance; every helper
     * below iterates this list.
     */
    private static final List<Field> FIELDS = new ArrayList<Field>();

    static {
        for (Field field : b.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                FIELDS.add(field);
            }
        }
    }

    interface Round {
        BlockTransform on(b state);
    }

    private static final Round[] ROUNDS = {
        new Round() {
            public BlockTransform on(b state) {
                return new BitsliceTransformer(state, (byte) 0);
            }
        },
        new Round() {
            public BlockTransform on(b state) {
                return new BlockMixer(state, (byte) 0);
            }
        },
        new Round() {
            public BlockTransform on(b state) {
                return new BlockTransformer(state, (byte) 0);
            }
        },
    };

    static b random(long seed) throws Exception {
        Random random = new Random(seed);
        b state = new b();
        for (Field field : FIELDS) {
            field.setInt(state, random.nextInt());
        }
        return state;
    }

    static b copy(b state) throws Exception {
        b copy = new b();
        for (Field field : FIELDS) {
            field.setInt(copy, field.getInt(state));
        }
        return copy;
    }

    /** The low half of the lanes from one state, the high half from the other. */
    static b pack(b low, b high) throws Exception {
        b packed = new b();
        for (Field field : FIELDS) {
            // Each field takes bits 0-15 from low and bits 16-31 from high; for example,
            // 0x1234ABCD with 0x9876EF01 gives 0x9876ABCD.
            field.setInt(packed, field.getInt(low) & 0xFFFF | field.getInt(high) & 0xFFFF0000);
        }
        return packed;
    }

    static b run(Round round, b state) {
        // Fresh 16-byte arrays are passed and then dropped; the tests look only at the state,
        // which the round changes in place and run returns.
        round.on(state).transform(new byte[16], new byte[16]);
        return state;
    }

    @Test
    public void eachBitLaneIsComputedOnItsOwn() throws Exception {
        for (Round round : ROUNDS) {
            b first = random(1);
            b second = random(2);

            b packed = run(round, pack(first, second));

            // If no bits cross between the halves, running the packed state equals packing the two
            // separately run states, field by field.
            b expected = pack(run(round, first), run(round, second));
            for (Field field : FIELDS) {
                assertEquals(field.getName(), field.getInt(expected), field.getInt(packed));
            }
        }
    }

    @Test
    public void aRoundLeavesWhatItOnlyReadsAndRepeatsItsResult() throws Exception {
        for (Round round : ROUNDS) {
            b state = random(3);
            int h = state.H;

            // Each run works on a copy so that the original stays available for comparison, and
            // two runs from equal input must give equal fields.
            b once = run(round, copy(state));
            b again = run(round, copy(state));

            assertEquals(h, once.H);
            int changed = 0;
            for (Field field : FIELDS) {
                assertEquals(field.getName(), field.getInt(once), field.getInt(again));
                changed += field.getInt(once) != field.getInt(state) ? 1 : 0;
            }
            // At least one field must differ from the input, so a round that leaves the state as
            // it was fails.
            assertNotEquals(0, changed);
        }
    }
}
