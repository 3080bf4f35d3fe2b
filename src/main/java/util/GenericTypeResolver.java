/*
 * Resolves the concrete type arguments of a generic superclass or interface of one target object.
 * The constructor walks the target's runtime class hierarchy once. For each parameterized
 * supertype it stores the raw class mapped to its actual arguments and its declared type
 * variables. Lookups find the requested supertype by climbing superclasses. They then replace each
 * type variable through resolveVariable, which follows the stored map until it reaches a
 * non-variable type or finds no entry.
 */
package util;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 此处是用来模拟java中泛型继承的实例化类型
 * 比如：
 * class A<T,K>;
 * class B<K>: A<String,K>
 * class C: B<Integer>
 * 找到C中K的实际类型
 */
public final class GenericTypeResolver {
    /**
     * Keyed by raw class, so each generic supertype has one entry; if the same raw class is
     * reached twice, the later put replaces the earlier one.
     */
    public final HashMap<Class<?>, TypeArguments> typeArgMap = new HashMap<>();
    public final Object target;

    public GenericTypeResolver(Object target) {
        this.target = target;
        // Runs in the constructor because every lookup depends on typeArgMap being filled.
        resolveHierarchy(target.getClass());
    }

    public final void resolveHierarchy(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        // Object and interfaces report a null generic superclass, which ends the upward walk.
        // Object.class itself is also skipped.
        if (superclass != null && superclass != Object.class) {
            resolveType(superclass);
        }
        // Interfaces are walked too, so variables declared on generic interfaces and their
        // supertypes can be resolved.
        for (Type itf : clazz.getGenericInterfaces()) {
            resolveType(itf);
        }
    }

    public final void resolveType(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type[] typeArgs = pt.getActualTypeArguments();
            final Class<?> rawType = (Class<?>) pt.getRawType();
            final TypeVariable<?>[] typeVariables = rawType.getTypeParameters();
            // With the classes in the header, for a C instance, B<Integer> stores B -> ([Integer],
            // [K]). A<String,K> then stores A -> ([String, K of B], [T, K]), under A's own
            // parameter names.
            TypeArguments typeArguments = new TypeArguments(typeArgs, typeVariables);
            typeArgMap.put(rawType, typeArguments);
            // Recurses into the raw class so the walk continues above this supertype.
            resolveHierarchy(rawType);
        } else { // Class
            resolveHierarchy((Class<?>) type);
        }
    }

    public final Type resolveVariable(TypeVariable<?> genericType) {
        // Variables declared on methods or constructors are not tracked and give null.
        if (!(genericType.getGenericDeclaration() instanceof Class)) {
            return null;
        }
        final Class<?> rawType = (Class<?>) genericType.getGenericDeclaration();
        TypeArguments typeArguments = typeArgMap.get(rawType);
        if (typeArguments != null) {
            final Type t = typeArguments.resolve(genericType);
            // A variable bound to another variable is followed up the map. K of A maps to K of B,
            // which maps to Integer.
            return t instanceof TypeVariable ? resolveVariable((TypeVariable<?>) t) : t;
        }
        return null;
    }

    public Type[] getInterfaceTypeArguments(Class<?> interfaceClass) {
        // Returns null, after a debug log, when the target does not implement the interface.
        if (interfaceClass.isInstance(target)) {
            return findInterfaceArguments(target.getClass(), interfaceClass);
        }
        Log.d("GenericResolvableType", target.getClass().getSimpleName() + " is no implements class:" + interfaceClass);
        return null;
    }

    public final Type[] findInterfaceArguments(Object obj, Class<?> interfaceClass) {
        // Accepts a Class or any object, whose runtime class is then used. Null ends the search,
        // which happens past Object, whose superclass is null.
        if (obj == null) return null;
        Class<?> aClass;
        if (obj instanceof Class) {
            aClass = (Class<?>) obj;
        } else {
            aClass = obj.getClass();
        }
        // Only the interfaces each class declares directly are compared, and only parameterized
        // ones; raw implementations are skipped.
        for (Type genericInterface : aClass.getGenericInterfaces()) {
            if (genericInterface instanceof ParameterizedType) {
                ParameterizedType type = (ParameterizedType) genericInterface;
                if (AndroidUtils.isSameClass(interfaceClass, type.getRawType())) {
                    Type[] originalTypes = type.getActualTypeArguments();
                    Type[] resolveTypes = new Type[originalTypes.length];
                    for (int i = 0, size = originalTypes.length; i < size; i++) {
                        Type originalType = originalTypes[i];
                        if (originalType instanceof TypeVariable) {
                            Type actualType = resolveVariable((TypeVariable<?>) originalType);
                            // A variable with no stored binding is returned unchanged rather than
                            // as null.
                            if (actualType == null) actualType = originalTypes[i];
                            resolveTypes[i] = actualType;
                        } else {
                            resolveTypes[i] = originalTypes[i];
                        }
                    }
                    return resolveTypes;
                }
            }
        }

        // Not found at this level, so the search repeats on the superclass.
        return findInterfaceArguments(aClass.getSuperclass(), interfaceClass);
    }

    public Type[] getSuperclassTypeArguments(Class<?> superclass) {
        // For a C instance, asking for A skips C, whose superclass is B<Integer>. It then moves to
        // B, matches A<String,K> and resolves K to Integer, giving [String, Integer].
        return findSuperclassArguments(target, superclass);
    }

    public final Type[] findSuperclassArguments(Object obj, Class<?> superclass) {
        if (obj == null) return null;
        Class<?> aClass;
        if (obj instanceof Class) {
            aClass = (Class<?>) obj;
        } else {
            aClass = obj.getClass();
        }
        Type t = aClass.getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type[] resolveTypes;
            ParameterizedType type = (ParameterizedType) t;
            // The raw type is compared by class name through AndroidUtils, not by identity.
            if (AndroidUtils.isSameClass(superclass, type.getRawType())) {
                Type[] originalTypes = type.getActualTypeArguments();
                resolveTypes = new Type[originalTypes.length];
                for (int i = 0, size = originalTypes.length; i < size; i++) {
                    Type originalType = originalTypes[i];
                    if (originalType instanceof TypeVariable) {
                        Type actualType = resolveVariable((TypeVariable<?>) originalType);
                        if (actualType == null) actualType = originalTypes[i];
                        resolveTypes[i] = actualType;
                    } else {
                        resolveTypes[i] = originalTypes[i];
                    }
                }
                return resolveTypes;
            }
        }
        // A non-matching or non-parameterized superclass sends the search one level up.
        return findSuperclassArguments(aClass.getSuperclass(), superclass);
    }


    public static class TypeArguments {
        public Type[] actualTypes;
        public TypeVariable<?>[] typeVariables;

        public TypeArguments(Type[] actualTypes, TypeVariable<?>[] typeVariables) {
            this.actualTypes = actualTypes;
            this.typeVariables = typeVariables;
        }

        /**
         * Matches the declared parameters by name, so index i of typeVariables pairs with index i
         * of actualTypes. Returns null when no name matches.
         */
        public Type resolve(TypeVariable<?> genericType) {
            for (int i = 0; i < typeVariables.length; i++) {
                if (AndroidUtils.isSameClassName(typeVariables[i].getName(), genericType)) {
                    return actualTypes[i];
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "ActualType{" +
                    "actualTypes=" + Arrays.toString(actualTypes) +
                    ", typeVariables=" + Arrays.toString(typeVariables) +
                    '}';
        }
    }
}
