/*
 * Provides a ReportRepository by resolving seven dependencies and passing them to
 * RepositoryModule.createReportsRepository. These are reports remote and local sources,
 * SessionLocal, GeoFenceRemoteSource, BatchRemote, RemoteApi and EventPublisher. The factory keeps
 * only the module and the providers, so every get resolves all seven again and repeats the module
 * call.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.ReportRepository;
import app.event.EventPublisher;
import app.geofence.GeoFenceRemoteSource;
import app.units2.RemoteApi;
import app.reports.ReportsLocal;
import app.reports.ReportsRemote;
import app.session.SessionLocal;
import app.batch.BatchRemote;

public final class PageLoaderFactory implements Factory<ReportRepository> {
  private final RepositoryModule module;

  /**
   * Field names do not describe their types. page holds ReportsRemote, reader holds ReportsLocal,
   * clock holds SessionLocal, and parser holds GeoFenceRemoteSource.
   */
  private final Provider<ReportsRemote> pageProvider;

  private final Provider<ReportsLocal> readerProvider;

  private final Provider<SessionLocal> clockProvider;

  private final Provider<GeoFenceRemoteSource> parserProvider;

  /**
   * encoder holds BatchRemote, logger holds RemoteApi, and executor holds EventPublisher. These
   * fill the fifth through seventh arguments of the module call.
   */
  private final Provider<BatchRemote> encoderProvider;

  private final Provider<RemoteApi> loggerProvider;

  private final Provider<EventPublisher> executorProvider;

  public PageLoaderFactory(RepositoryModule module,
      Provider<ReportsRemote> pageProvider,
      Provider<ReportsLocal> readerProvider,
      Provider<SessionLocal> clockProvider,
      Provider<GeoFenceRemoteSource> parserProvider,
      Provider<BatchRemote> encoderProvider,
      Provider<RemoteApi> loggerProvider,
      Provider<EventPublisher> executorProvider) {
    this.module = module;
    this.pageProvider = pageProvider;
    this.readerProvider = readerProvider;
    this.clockProvider = clockProvider;
    this.parserProvider = parserProvider;
    this.encoderProvider = encoderProvider;
    this.loggerProvider = loggerProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Static entry point that passes the module and the seven providers to the constructor
   * unchanged.
   */
  public static PageLoaderFactory create(RepositoryModule module,
      Provider<ReportsRemote> pageProvider,
      Provider<ReportsLocal> readerProvider,
      Provider<SessionLocal> clockProvider,
      Provider<GeoFenceRemoteSource> parserProvider,
      Provider<BatchRemote> encoderProvider,
      Provider<RemoteApi> loggerProvider,
      Provider<EventPublisher> executorProvider) {
    return new PageLoaderFactory(module, pageProvider, readerProvider, clockProvider, parserProvider, encoderProvider, loggerProvider, executorProvider);
  }

  /**
   * Takes values already resolved, in the same order createReportsRepository expects them.
   */
  public static ReportRepository providePageLoader(RepositoryModule module,
      ReportsRemote reportsRemote, ReportsLocal reportsLocal, SessionLocal sessionLocal,
      GeoFenceRemoteSource geoFenceRemoteSource, BatchRemote batchRemote, RemoteApi bravaroApi,
      EventPublisher eventPublisher) {
    // A null from createReportsRepository is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.createReportsRepository(reportsRemote, reportsLocal, sessionLocal, geoFenceRemoteSource, batchRemote, bravaroApi, eventPublisher));
  }

  @Override
  public ReportRepository get() {
    // Arguments are evaluated left to right, from ReportsRemote to EventPublisher. A provider that
    // throws stops the later providers from being queried and the module from being called.
    return providePageLoader(module, pageProvider.get(), readerProvider.get(), clockProvider.get(), parserProvider.get(), encoderProvider.get(), loggerProvider.get(), executorProvider.get());
  }
}
