/*
 * Freezes time-related uniforms of whatever GL program is current during a draw. The first time a
 * program id is seen, capture finds the listed uniforms and records their values, pinning
 * frameTime to 0. draw writes those frozen values, runs the draw, then writes back the values read
 * just before, including when the draw throws. Programs stay cached by id for the instance's
 * lifetime.
 */
package com.cyledex.data_energistics.client.render.domain;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

final class FrozenProgramClock {
    private final Int2ObjectOpenHashMap<Program> programs = new Int2ObjectOpenHashMap<>();

    void draw(Runnable draw) {
        int id = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // With no program bound there are no uniforms to freeze.
        if (id == 0) {
            draw.run();
            return;
        }
        // Captured once per program id, so the values at first sight stay frozen for this
        // instance.
        Program program = programs.computeIfAbsent(id, FrozenProgramClock::capture);
        for (int i = 0; i < program.floatLocations.length; i++) {
            int location = program.floatLocations[i];
            // Live values are re-read on every draw so the restore returns whatever was set most
            // recently.
            program.liveFloats[i] = GL20.glGetUniformf(id, location);
            // glUniform targets the current program, which is id because id was read from
            // GL_CURRENT_PROGRAM.
            GL20.glUniform1f(location, program.frozenFloats[i]);
        }
        for (int i = 0; i < program.intLocations.length; i++) {
            int location = program.intLocations[i];
            program.liveInts[i] = GL20.glGetUniformi(id, location);
            GL20.glUniform1i(location, program.frozenInts[i]);
        }
        try {
            draw.run();
        } catch (Throwable failure) {
            // Restores the live values before rethrowing so a failed draw leaves no frozen
            // uniforms behind.
            for (int i = 0; i < program.floatLocations.length; i++) GL20.glUniform1f(program.floatLocations[i], program.liveFloats[i]);
            for (int i = 0; i < program.intLocations.length; i++) GL20.glUniform1i(program.intLocations[i], program.liveInts[i]);
            throw failure;
        }
        for (int i = 0; i < program.floatLocations.length; i++) GL20.glUniform1f(program.floatLocations[i], program.liveFloats[i]);
        for (int i = 0; i < program.intLocations.length; i++) GL20.glUniform1i(program.intLocations[i], program.liveInts[i]);
    }

    private static Program capture(int program) {
        IntArrayList floatLocations = new IntArrayList();
        FloatArrayList floatValues = new FloatArrayList();
        for (String name : new String[]{"frameTimeCounter", "frameTime"}) {
            int location = GL20.glGetUniformLocation(program, name);
            // A negative location means the program has no such active uniform, so it is skipped.
            if (location >= 0) {
                floatLocations.add(location);
                // frameTime is frozen at 0; frameTimeCounter keeps the value it had at capture.
                floatValues.add(name.equals("frameTime") ? 0.0F : GL20.glGetUniformf(program, location));
            }
        }
        IntArrayList intLocations = new IntArrayList();
        IntArrayList intValues = new IntArrayList();
        for (String name : new String[]{"frameCounter", "worldTime", "worldDay", "moonPhase"}) {
            int location = GL20.glGetUniformLocation(program, name);
            if (location >= 0) {
                intLocations.add(location);
                intValues.add(GL20.glGetUniformi(program, location));
            }
        }
        // The live arrays are scratch space reused across draws, sized to match their location
        // arrays.
        return new Program(
                floatLocations.toIntArray(),
                floatValues.toFloatArray(),
                new float[floatLocations.size()],
                intLocations.toIntArray(),
                intValues.toIntArray(),
                new int[intLocations.size()]);
    }

    private record Program(
            int[] floatLocations,
            float[] frozenFloats,
            float[] liveFloats,
            int[] intLocations,
            int[] frozenInts,
            int[] liveInts) {
    }
}
