package app.di2;

import app.data.ReportRepository;
import app.event.EventPublisher;
import app.geofence.GeoFenceRemoteSource;
import app.units2.BravaroApi;
import app.reports.ReportsLocal;
import app.reports.ReportsRemote;
import app.session.SessionLocal;
import app.batch.BatchRemote;

/**
 * Supplies a ReportRepository from seven inputs. Field names follow parameter position, not the
 * types they hold: pageProvider gives ReportsRemote, readerProvider ReportsLocal, clockProvider
 * SessionLocal, and so on.
 */
public final class PageLoaderFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<ReportsRemote> pageProvider;

  private final lt.a_2<ReportsLocal> readerProvider;

  private final lt.a_2<SessionLocal> clockProvider;

  private final lt.a_2<GeoFenceRemoteSource> parserProvider;

  private final lt.a_2<BatchRemote> encoderProvider;

  private final lt.a_2<BravaroApi> loggerProvider;

  private final lt.a_2<EventPublisher> executorProvider;

  /**
   * Stores the providers without checking them. A null one surfaces only when get calls it.
   */
  public PageLoaderFactory(RepositoryModule module,
      lt.a_2<ReportsRemote> pageProvider,
      lt.a_2<ReportsLocal> readerProvider,
      lt.a_2<SessionLocal> clockProvider,
      lt.a_2<GeoFenceRemoteSource> parserProvider,
      lt.a_2<BatchRemote> encoderProvider,
      lt.a_2<BravaroApi> loggerProvider,
      lt.a_2<EventPublisher> executorProvider) {
    this.module = module;
    this.pageProvider = pageProvider;
    this.readerProvider = readerProvider;
    this.clockProvider = clockProvider;
    this.parserProvider = parserProvider;
    this.encoderProvider = encoderProvider;
    this.loggerProvider = loggerProvider;
    this.executorProvider = executorProvider;
  }

  public static PageLoaderFactory create(RepositoryModule module,
      lt.a_2<ReportsRemote> pageProvider,
      lt.a_2<ReportsLocal> readerProvider,
      lt.a_2<SessionLocal> clockProvider,
      lt.a_2<GeoFenceRemoteSource> parserProvider,
      lt.a_2<BatchRemote> encoderProvider,
      lt.a_2<BravaroApi> loggerProvider,
      lt.a_2<EventPublisher> executorProvider) {
    return new PageLoaderFactory(module, pageProvider, readerProvider, clockProvider, parserProvider, encoderProvider, loggerProvider, executorProvider);
  }

  /**
   * Arguments reach createReportsRepository in the order they are received. Each has a distinct
   * type, so a swap fails to compile.
   */
  public static ReportRepository providePageLoader(RepositoryModule module,
      ReportsRemote reportsRemote, ReportsLocal reportsLocal, SessionLocal sessionLocal,
      GeoFenceRemoteSource geoFenceRemoteSource, BatchRemote batchRemote, BravaroApi bravaroApi,
      EventPublisher eventPublisher) {
    return zs.b_2.d(module.createReportsRepository(reportsRemote, reportsLocal, sessionLocal, geoFenceRemoteSource, batchRemote, bravaroApi, eventPublisher));
  }

  /**
   * Java evaluates the arguments left to right. If one provider throws, the later ones are never
   * asked and no repository is built.
   */
  @Override
  public ReportRepository get() {
    return providePageLoader(module, pageProvider.get(), readerProvider.get(), clockProvider.get(), parserProvider.get(), encoderProvider.get(), loggerProvider.get(), executorProvider.get());
  }
}
