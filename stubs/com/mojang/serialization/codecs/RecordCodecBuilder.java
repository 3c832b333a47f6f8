// Stand-in for Mojang DataFixerUpper: builds a MapCodec for a record from its field codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    final Function<O, F> getter;
    final Function<JsonObject, DataResult<F>> decoder;

    public RecordCodecBuilder(Function<O, F> getter, Function<JsonObject, DataResult<F>> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        // This stub only decodes, and only from a Gson JsonObject. DataFixerUpper's mapCodec
        // returns a codec that also encodes and works through DynamicOps for any format.
        return new MapCodec<>() {
            @Override
            public DataResult<O> decode(JsonObject input) {
                return record.decoder.apply(input);
            }
        };
    }

    public DataResult<F> decode(JsonObject input) {
        return decoder.apply(input);
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> fields, Function<Object[], R> function) {
            return new RecordCodecBuilder<O, R>(null, input -> {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> field = ((RecordCodecBuilder<O, ?>) fields.get(i)).decoder.apply(input);
                    if (!field.isSuccess()) {
                        return DataResult.error(() -> field.errorMessage().orElseThrow());
                    }
                    values[i] = field.result().orElse(null);
                }
                return DataResult.success(function.apply(values));
            });
        }

        public static final class Mu<O> implements Applicative.Mu {
        }
    }
}
