// Stand-in for Minecraft's RandomSource: the random numbers a level hands to block ticks, or a seeded source.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four draws are offered here, while Minecraft's RandomSource also has nextLong, nextBoolean,
 * nextGaussian and more.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();
}
