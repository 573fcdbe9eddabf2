package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.R;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.tracing.Trace;

public final class AppInitializer {
   public static final Object lock = new Object();
   public static volatile AppInitializer instance;
   public final Context appContext;
   public final Set<Class<? extends Initializer<?>>> discoveredClasses;
   public final Map<Class<?>, Object> initializedObjects;

   public AppInitializer(Context context) {
      this.appContext = context.getApplicationContext();
      this.discoveredClasses = new HashSet<>();
      this.initializedObjects = new HashMap<>();
   }

   public static AppInitializer getInstance(Context context) {
      if (instance == null) {
         synchronized (lock) {
            if (instance == null) {
               instance = new AppInitializer(context);
            }
         }
      }
      return instance;
   }

   @SuppressWarnings("unchecked")
   public void discoverAndInitialize() {
      try {
         Trace.beginSection("Startup");
         ComponentName provider = new ComponentName(this.appContext.getPackageName(), InitializationProvider.class.getName());
         Bundle metadata = this.appContext.getPackageManager().getProviderInfo(provider, 128).metaData;
         String startup = this.appContext.getString(R.string.androidx_startup);
         if (metadata != null) {
            Set<Class<?>> initializing = new HashSet<>();
            for (String key : metadata.keySet()) {
               if (startup.equals(metadata.getString(key, null))) {
                  Class<?> component = Class.forName(key);
                  if (Initializer.class.isAssignableFrom(component)) {
                     Class<? extends Initializer<?>> initializerClass = (Class<? extends Initializer<?>>) component;
                     this.discoveredClasses.add(initializerClass);
                     this.doInitialize(initializerClass, initializing);
                  }
               }
            }
         }
      } catch (PackageManager.NameNotFoundException | ClassNotFoundException exception) {
         throw new StartupException(exception);
      } finally {
         Trace.endSection();
      }
   }

   @SuppressWarnings("unchecked")
   public <T> T doInitialize(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
      synchronized (lock) {
         boolean isTracing = Trace.isEnabled();
         Object result;
         try {
            if (isTracing) {
               Trace.beginSection(component.getSimpleName());
            }
            // A component that is already being initialized means a dependency cycle
            if (initializing.contains(component)) {
               String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
               throw new IllegalStateException(message);
            }
            if (!this.initializedObjects.containsKey(component)) {
               initializing.add(component);
               try {
                  Initializer<?> initializer = (Initializer<?>) component.getDeclaredConstructor().newInstance();
                  List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                  if (!dependencies.isEmpty()) {
                     for (Class<? extends Initializer<?>> dependency : dependencies) {
                        if (!this.initializedObjects.containsKey(dependency)) {
                           doInitialize(dependency, initializing);
                        }
                     }
                  }
                  result = initializer.create(this.appContext);
                  initializing.remove(component);
                  this.initializedObjects.put(component, result);
               } catch (Throwable throwable) {
                  throw new StartupException(throwable);
               }
            } else {
               result = this.initializedObjects.get(component);
            }
         } finally {
            Trace.endSection();
         }
         return (T) result;
      }
   }

   public <T> T initialize(Class<? extends Initializer<T>> component) {
      return doInitialize(component, new HashSet<>());
   }
}
