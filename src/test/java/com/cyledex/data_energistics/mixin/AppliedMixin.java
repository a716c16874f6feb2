/*
 * Turns a mixin class into a class the tests can call directly, by rewriting its bytecode with
 * ASM. Given no constructor, every instance handler becomes a static method whose first parameter
 * is the target. The class is defined as a hidden nestmate of the target, so calls and fields the
 * mixin only shadows go to the target's real members. Given a constructor signature, the class
 * becomes a loadable subclass of the target instead, with one pass-through constructor. create
 * builds an instance of it, and call finds a handler by name and passes the target as receiver or
 * as first argument.
 */
package com.cyledex.data_energistics.mixin;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * A mixin's handlers as applying it leaves them, for calling by hand on a stand-in target. Each instance handler becomes
 * a static method taking the target instance first (the mixin's {@code this}), in a hidden nestmate of the target, so
 * the shadowed members reach the target's own; or, given one of the target's constructors, the mixin becomes a subclass
 * of the target built through it, for mixins that reach the target's inherited protected members.
 */
@SuppressWarnings("unchecked")
public final class AppliedMixin {
    /**
     * The rewritten class: a hidden nestmate in static mode, or the generated subclass in subclass
     * mode.
     */
    private final Class<?> applied;

    /**
     * A null array, not an empty one, selects static mode. Calling the other constructor with no
     * constructor types gives an empty array, which means subclass mode with the no-argument
     * constructor.
     */
    public AppliedMixin(Class<?> mixin, Class<?> target) throws Exception {
        this(mixin, target, (Class<?>[]) null);
    }

    /**
     * Throws if the target has no declared constructor with exactly these parameter types.
     */
    public AppliedMixin(Class<?> mixin, Class<?> target, Class<?> @Nullable... constructor) throws Exception {
        boolean subclass = constructor != null;
        String from = Type.getInternalName(mixin);
        String to = Type.getInternalName(target);
        // The target's package plus the mixin's simple name. For example, mixin a/b/FooMixin with
        // target c/d/Bar gives c/d/FooMixin. A hidden class must be in its lookup class's package,
        // and this keeps both modes in the target's package.
        String name = to.substring(0, to.lastIndexOf('/') + 1) + from.substring(from.lastIndexOf('/') + 1);
        // What references to the mixin's own type are rewritten to: the generated class when
        // subclassing, otherwise the target, since there `this` is the target passed in first.
        String self = subclass ? name : to;
        String built = subclass ? Type.getConstructorDescriptor(target.getDeclaredConstructor(constructor)) : "";
        // Concrete methods by name and descriptor. A call whose name and descriptor are in this
        // set is to the mixin's own code. Any other call on the mixin type is treated as shadowed
        // and sent to the target.
        Set<String> own = new HashSet<>();
        for (Method method : mixin.getDeclaredMethods()) {
            if (!Modifier.isAbstract(method.getModifiers())) own.add(method.getName() + Type.getMethodDescriptor(method));
        }
        // Static fields stay on the generated class, while instance fields in static mode are the
        // target's shadowed ones.
        Set<String> statics = new HashSet<>();
        Arrays.stream(mixin.getDeclaredFields()).filter(f -> Modifier.isStatic(f.getModifiers())).forEach(f -> statics.add(f.getName()));
        // With flag 0, frames and max sizes are neither recomputed nor checked. The original
        // frames survive only because visitFrame remaps them, and the max sizes are copied as they
        // are. That works because turning `this` into parameter 0 keeps the local slot count the
        // same.
        var writer = new ClassWriter(0);
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(from + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                // A plain text replacement of the mixin's type in a descriptor. For example,
                // (Lpkg/FooMixin;)V becomes (Lpkg/Bar;)V in static mode.
                String map(String desc) {
                    return desc.replace("L" + from + ";", "L" + self + ";");
                }

                // Adds the target as a new first parameter for an instance method made static. For
                // example, (I)V becomes (Lc/d/Bar;I)V.
                String asStatic(String desc) {
                    return "(L" + to + ";" + map(desc).substring(1);
                }

                @Override
                public void visit(int version, int access, String type, String signature, String superName, String[] interfaces) {
                    // The class is renamed and made public, and it extends the target or Object.
                    // The generic signature and the interfaces are dropped, so the result no
                    // longer claims the mixin's interfaces.
                    super.visit(version, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, subclass ? to : "java/lang/Object", null);
                }

                @Override
                public void visitEnd() {
                    if (subclass) {
                        // The one constructor of the subclass. It loads `this` and each argument
                        // from its slot, and passes them on to the chosen target constructor.
                        var init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", built, null, null);
                        init.visitCode();
                        init.visitVarInsn(Opcodes.ALOAD, 0);
                        int slot = 1;
                        for (Type type : Type.getArgumentTypes(built)) {
                            init.visitVarInsn(type.getOpcode(Opcodes.ILOAD), slot);
                            // long and double arguments take two slots, so slot always points past
                            // the last one loaded.
                            slot += type.getSize();
                        }
                        init.visitMethodInsn(Opcodes.INVOKESPECIAL, to, "<init>", built, false);
                        init.visitInsn(Opcodes.RETURN);
                        // The operand stack holds `this` plus every argument, which is slot
                        // entries at most, and the locals span the same slots.
                        init.visitMaxs(slot, slot);
                        init.visitEnd();
                    }
                    super.visitEnd();
                }

                @Override
                public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                    // A subclass keeps the mixin's own (unique) fields; shadowed ones are the target's.
                    return subclass || (access & Opcodes.ACC_STATIC) != 0 ? super.visitField(access, field, descriptor, null, value) : null;
                }

                // Nest and inner-class attributes are dropped. Those attributes belong to the
                // mixin's nest, and the rewritten class gets its nest from how it is defined.
                @Override
                public void visitInnerClass(String inner, String outer, String simple, int access) {
                }

                @Override
                public void visitNestMember(String member) {
                }

                @Override
                public void visitNestHost(String host) {
                }

                @Override
                public void visitOuterClass(String owner, String method, String descriptor) {
                }

                @Override
                public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                    // Constructors are skipped, as are abstract methods, which only declare
                    // shadowed members and have no code to copy.
                    if (method.equals("<init>") || (access & Opcodes.ACC_ABSTRACT) != 0) return null;
                    // isStatic marks methods whose descriptor only needs the type replacement: all
                    // methods when subclassing, and methods already static in the mixin.
                    // Everything else gains the target as its first parameter.
                    boolean isStatic = subclass || (access & Opcodes.ACC_STATIC) != 0;
                    var visitor = super.visitMethod(subclass ? access : access | Opcodes.ACC_STATIC, method, isStatic ? map(descriptor) : asStatic(descriptor), null, exceptions);
                    return new MethodVisitor(Opcodes.ASM9, visitor) {
                        @Override
                        public void visitFieldInsn(int opcode, String owner, String field, String desc) {
                            // A field owned by the mixin is read from the generated class when
                            // subclassing or when it is static. Otherwise it is a shadow and is
                            // read from the target.
                            super.visitFieldInsn(opcode, owner.equals(from) ? subclass || statics.contains(field) ? name : to : owner, field, map(desc));
                        }

                        @Override
                        public void visitMethodInsn(int opcode, String owner, String called, String desc, boolean itf) {
                            // Calls to other classes keep their owner and only have their
                            // descriptor remapped.
                            if (!owner.equals(from)) {
                                super.visitMethodInsn(opcode, owner, called, map(desc), itf);
                            } else if (subclass) {
                                super.visitMethodInsn(opcode, name, called, map(desc), itf);
                            } else if (own.contains(called + desc)) {
                                // A call to the mixin's own instance method becomes a static call
                                // on the generated class. The receiver already on the stack
                                // becomes the first argument, which fits the asStatic descriptor.
                                super.visitMethodInsn(Opcodes.INVOKESTATIC, name, called, opcode == Opcodes.INVOKESTATIC ? map(desc) : asStatic(desc), false);
                            } else {
                                // A shadowed call goes to the target. invokespecial is turned into
                                // invokevirtual because the generated class is not a subclass of
                                // the target, and the verifier rejects invokespecial on another
                                // class's methods in that case.
                                super.visitMethodInsn(opcode == Opcodes.INVOKESPECIAL ? Opcodes.INVOKEVIRTUAL : opcode, to, called, map(desc), itf);
                            }
                        }

                        @Override
                        public void visitInvokeDynamicInsn(String called, String desc, Handle bootstrap, Object... arguments) {
                            // Method handles used by lambdas and method references that point into
                            // the mixin are retargeted the same way. In static mode every one
                            // becomes an H_INVOKESTATIC on the generated class, and instance ones
                            // get the target as first parameter.
                            for (int i = 0; i < arguments.length; i++) {
                                if (arguments[i] instanceof Handle handle && handle.getOwner().equals(from)) {
                                    boolean plain = subclass || handle.getTag() == Opcodes.H_INVOKESTATIC;
                                    arguments[i] = new Handle(subclass ? handle.getTag() : Opcodes.H_INVOKESTATIC, name, handle.getName(),
                                            plain ? map(handle.getDesc()) : asStatic(handle.getDesc()), false);
                                }
                            }
                            super.visitInvokeDynamicInsn(called, map(desc), bootstrap, arguments);
                        }

                        @Override
                        public void visitTypeInsn(int opcode, String type) {
                            // Casts, instanceof and new of the mixin type refer to self instead.
                            super.visitTypeInsn(opcode, type.equals(from) ? self : type);
                        }

                        @Override
                        public void visitFrame(int type, int locals, Object[] local, int stacks, Object[] stack) {
                            // The frames are copied, so any frame entry naming the mixin type must
                            // name self, or verification of the copied frames would fail.
                            super.visitFrame(type, locals, swap(local), stacks, swap(stack));
                        }

                        Object[] swap(Object[] types) {
                            if (types == null) return null;
                            return Arrays.stream(types).map(t -> from.equals(t) ? self : t).toArray();
                        }

                        // The local variable table is dropped. Its entry for `this` would still
                        // name the mixin type.
                        @Override
                        public void visitLocalVariable(String local, String desc, String signature, Label start, Label end, int index) {
                        }
                    };
                }
            }, 0);
        }
        byte[] bytes = writer.toByteArray();
        // A subclass is named where the verifier can find it: in a loader of its own.
        applied = subclass ? new ClassLoader(target.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define() : MethodHandles.privateLookupIn(target, MethodHandles.lookup())
                .defineHiddenClass(bytes, true, MethodHandles.Lookup.ClassOption.NESTMATE).lookupClass();
    }

    /** The target built as the subclass the mixin makes of it, through the constructor given. */
    public <T> T create(Object... arguments) throws Throwable {
        // Only the subclass has a constructor, the one emitted in visitEnd, so index 0 is it.
        var constructor = applied.getDeclaredConstructors()[0];
        try {
            return (T) constructor.newInstance(arguments);
        } catch (InvocationTargetException e) {
            // The constructor's own exception is rethrown instead of the reflection wrapper, so
            // tests can assert on the real exception type.
            throw e.getCause();
        }
    }

    /** Runs the handler on self (the target instance, ignored by a static handler) with the arguments it declares. */
    public Object call(String handler, Object self, Object... arguments) throws Throwable {
        // Methods are matched by name only, so with overloads, the first one reflection returns
        // wins.
        for (Method method : applied.getDeclaredMethods()) {
            if (!method.getName().equals(handler)) continue;
            method.setAccessible(true);
            // A method is still an instance method only in subclass mode, where self is its
            // receiver.
            boolean onSelf = !Modifier.isStatic(method.getModifiers());
            // A handler static in the mixin too takes no receiver.
            int shift = onSelf || method.getParameterCount() == arguments.length ? 0 : 1;
            Object[] all = new Object[arguments.length + shift];
            if (shift == 1) all[0] = self;
            System.arraycopy(arguments, 0, all, shift, arguments.length);
            try {
                return method.invoke(onSelf ? self : null, all);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        // Reached only when no method of the rewritten class has that name.
        throw new NoSuchMethodException(handler);
    }
}
